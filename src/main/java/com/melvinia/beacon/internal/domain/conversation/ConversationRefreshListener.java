/*
 * Swipe-to-refresh listener for a single conversation; each pull asks the activity to fetch that
 * conversation again from its source.
 */
package com.melvinia.beacon.internal.domain.conversation;

import android.support.v4.widget.SwipeRefreshLayout;

final class ConversationRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  final BeaconConversationActivity activity;

  ConversationRefreshListener(BeaconConversationActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onRefresh() {
    activity.fetchConversation();
  }
}
