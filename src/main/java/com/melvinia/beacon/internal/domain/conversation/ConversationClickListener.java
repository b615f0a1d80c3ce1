/*
 * Click listener that opens the conversation activity's reply composer; the clicked view itself is
 * never used.
 */
package com.melvinia.beacon.internal.domain.conversation;

import android.view.View;

final class ConversationClickListener implements View.OnClickListener {
  final BeaconConversationActivity activity;

  ConversationClickListener(BeaconConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View it) {
    activity.openComposeReply();
  }
}
