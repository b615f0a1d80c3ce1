/*
 * Lets the refresh layout on the conversations list know whether the list's data view can scroll
 * up, fetching that view from the activity each time.
 */
package com.melvinia.beacon.internal.domain.conversations;

import com.melvinia.beacon.internal.common.widget.refreshlayout.CanChildScrollUpCallback;

final class ConversationsChildScrollChecker implements CanChildScrollUpCallback {
  final BeaconConversationsActivity activity;

  ConversationsChildScrollChecker(BeaconConversationsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean canChildScrollUp() {
    return activity.getDataView().canScrollUp();
  }
}
