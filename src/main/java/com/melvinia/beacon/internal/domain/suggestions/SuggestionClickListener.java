/*
 * Click listener for one article suggestion; a click asks the suggestions activity to open the
 * suggestion captured when the listener was built.
 */
package com.melvinia.beacon.internal.domain.suggestions;

import android.view.View;

import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion;

final class SuggestionClickListener implements View.OnClickListener {
  final BeaconSuggestionsActivity activity;
  final BeaconArticleSuggestion suggestion;

  SuggestionClickListener(BeaconSuggestionsActivity activity,
      BeaconArticleSuggestion suggestion) {
    this.activity = activity;
    this.suggestion = suggestion;
  }

  @Override
  public final void onClick(View it) {
    activity.openSuggestion(suggestion);
  }
}
