package com.melvinia.beacon.internal.domain.conversation;

import android.view.View;

import com.melvinia.beacon.internal.extensions.ActivityExtensionsKt;

/**
 * Click listener that closes the conversation screen.
 */
final class FinishConversationClickListener implements View.OnClickListener {
  final BeaconConversationActivity activity;

  FinishConversationClickListener(BeaconConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View it) {
    // -1 is Activity.RESULT_OK, so the caller sees a successful finish.
    ActivityExtensionsKt.finishWithResult(activity, -1);
  }
}
