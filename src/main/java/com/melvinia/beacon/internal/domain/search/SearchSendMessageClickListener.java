package com.melvinia.beacon.internal.domain.search;

import android.view.View;

import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity;

/**
 * Click listener that opens the send-message screen from the search screen.
 */
final class SearchSendMessageClickListener implements View.OnClickListener {
  final BeaconSearchActivity activity;

  SearchSendMessageClickListener(BeaconSearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View it) {
    BeaconSendMessageActivity.Companion.launchFromArticles(activity);
  }
}
