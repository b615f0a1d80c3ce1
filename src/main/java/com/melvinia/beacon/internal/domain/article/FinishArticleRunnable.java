/*
 * Runnable that closes the article activity through the finish extension, passing the caller the
 * finish result code from the base activity's companion rather than a standard Android result.
 */
package com.melvinia.beacon.internal.domain.article;

import com.melvinia.beacon.internal.common.BaseBeaconActivity;
import com.melvinia.beacon.internal.extensions.ActivityExtensionsKt;

final class FinishArticleRunnable implements Runnable {
  final BeaconArticleActivity activity;

  FinishArticleRunnable(BeaconArticleActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    ActivityExtensionsKt.finishWithResult(activity, BaseBeaconActivity.Companion.getResultCodeFinish());
  }
}
