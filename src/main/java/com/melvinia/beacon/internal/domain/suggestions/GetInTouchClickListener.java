package com.melvinia.beacon.internal.domain.suggestions;

import android.view.View;

/**
 * Click listener of the get-in-touch link; opens the help centre's send-message screen.
 */
final class GetInTouchClickListener implements View.OnClickListener {
  final BeaconSuggestionsActivity activity;

  GetInTouchClickListener(BeaconSuggestionsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View it) {
    this.activity.openHelpCenter();
  }
}
