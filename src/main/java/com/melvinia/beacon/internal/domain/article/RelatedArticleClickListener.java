package com.melvinia.beacon.internal.domain.article;

import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * Click listener of a related article row: reports the article id the row holds in its tag.
 */
final class RelatedArticleClickListener implements View.OnClickListener {
  final Function1 function;

  RelatedArticleClickListener(Function1 function) {
    this.function = function;
  }

  @Override
  public final void onClick(View it) {
    function.invoke(it.getTag());
  }
}
