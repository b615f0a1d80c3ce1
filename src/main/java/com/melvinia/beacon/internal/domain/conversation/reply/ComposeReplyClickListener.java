/*
 * Click listener that makes the compose-reply activity save its draft; the clicked view is
 * ignored.
 */
package com.melvinia.beacon.internal.domain.conversation.reply;

import android.view.View;

final class ComposeReplyClickListener implements View.OnClickListener {
  final BeaconComposeReplyActivity activity;

  ComposeReplyClickListener(BeaconComposeReplyActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View it) {
    activity.saveDraft();
  }
}
