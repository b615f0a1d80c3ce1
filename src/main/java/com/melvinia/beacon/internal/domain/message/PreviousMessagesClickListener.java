/*
 * Click listener that switches from the send-message screen to the list of earlier conversations.
 */
package com.melvinia.beacon.internal.domain.message;

import android.view.View;

import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity;

final class PreviousMessagesClickListener implements View.OnClickListener {

  final BeaconSendMessageActivity activity;

  PreviousMessagesClickListener(BeaconSendMessageActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View it) {
    BeaconConversationsActivity.Launcher.start(activity);
    // Finishing after the launch drops the send-message screen from the back stack, so pressing
    // back on the list does not return here.
    this.activity.finish();
  }
}
