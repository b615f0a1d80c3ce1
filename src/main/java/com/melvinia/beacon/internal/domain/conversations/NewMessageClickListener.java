package com.melvinia.beacon.internal.domain.conversations;

import android.view.View;

import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity;

/**
 * Click listener that opens the new message form from the conversations screen.
 */
final class NewMessageClickListener implements View.OnClickListener {
  final BeaconConversationsActivity activity;

  NewMessageClickListener(BeaconConversationsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View it) {
    BeaconSendMessageActivity.Companion.launchFromPreviousMessage(activity);
  }
}
