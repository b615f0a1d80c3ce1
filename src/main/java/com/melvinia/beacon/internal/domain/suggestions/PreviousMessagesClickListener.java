/*
 * Click listener that asks the suggestions activity to open the conversations list; the clicked
 * view is ignored.
 */
package com.melvinia.beacon.internal.domain.suggestions;

import android.view.View;

final class PreviousMessagesClickListener implements View.OnClickListener {
  final BeaconSuggestionsActivity activity;

  PreviousMessagesClickListener(BeaconSuggestionsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View it) {
    this.activity.openConversations();
  }
}
