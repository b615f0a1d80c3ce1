/*
 * Swipe-to-refresh listener for the conversations list; each pull asks the activity to load the
 * conversations again.
 */
package com.melvinia.beacon.internal.domain.conversations;

import android.support.v4.widget.SwipeRefreshLayout;

final class ConversationsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  final BeaconConversationsActivity activity;

  ConversationsRefreshListener(BeaconConversationsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onRefresh() {
    activity.loadConversations();
  }
}
