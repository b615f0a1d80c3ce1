/*
 * Click listener that hands a fixed position to a callback; the clicked view is ignored, so each
 * list index needs its own instance.
 */
package com.melvinia.beacon.internal.domain.article;

import android.view.View;

import kotlin.jvm.functions.Function1;

final class IndexClickListener implements View.OnClickListener {
  final Function1 function;
  final int index;

  IndexClickListener(Function1 function, int index) {
    this.function = function;
    this.index = index;
  }

  @Override
  public final void onClick(View it) {
    function.invoke(index);
  }
}
