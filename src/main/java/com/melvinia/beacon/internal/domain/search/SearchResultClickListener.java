/*
 * Click listener for one article search result; a click passes the result captured at construction
 * to a callback, whose return value is ignored.
 */
package com.melvinia.beacon.internal.domain.search;

import android.view.View;

import com.melvinia.beacon.internal.core.model.BeaconArticleSearch;

import kotlin.jvm.functions.Function1;

final class SearchResultClickListener implements View.OnClickListener {
  final Function1 function;
  final BeaconArticleSearch articleSearch;

  SearchResultClickListener(Function1 function, BeaconArticleSearch articleSearch) {
    this.function = function;
    this.articleSearch = articleSearch;
  }

  @Override
  public final void onClick(View it) {
    this.function.invoke(articleSearch);
  }
}
