/*
 * Click listener that closes the conversation activity through the finish extension, reporting the
 * standard Activity.RESULT_OK code instead of a custom finish code.
 */
package com.melvinia.beacon.internal.domain.conversation;

import android.app.Activity;
import android.view.View;

import com.melvinia.beacon.internal.extensions.ActivityExtensionsKt;

final class FinishConversationClickListener implements View.OnClickListener {
  final BeaconConversationActivity activity;

  FinishConversationClickListener(BeaconConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View it) {
    // The caller sees a successful finish.
    ActivityExtensionsKt.finishWithResult(activity, Activity.RESULT_OK);
  }
}
