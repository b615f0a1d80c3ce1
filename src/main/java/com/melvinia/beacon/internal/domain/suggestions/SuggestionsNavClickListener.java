package com.melvinia.beacon.internal.domain.suggestions;

import android.view.View;

/**
 * Click listener that navigates home from the suggestions screen.
 */
final class SuggestionsNavClickListener implements View.OnClickListener {
  final BeaconSuggestionsActivity activity;

  SuggestionsNavClickListener(BeaconSuggestionsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View it) {
    BeaconSuggestionsActivity.navigateHomeFrom(this.activity);
  }
}
