/*
 * Tells the refresh layout whether the conversation's data view can still scroll up, asking the
 * activity for that view on every check.
 */
package com.melvinia.beacon.internal.domain.conversation;

import com.melvinia.beacon.internal.common.widget.refreshlayout.CanChildScrollUpCallback;

final class ConversationChildScrollChecker implements CanChildScrollUpCallback {
  final BeaconConversationActivity activity;

  ConversationChildScrollChecker(BeaconConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean canChildScrollUp() {
    return activity.getDataView().canScrollUp();
  }
}
