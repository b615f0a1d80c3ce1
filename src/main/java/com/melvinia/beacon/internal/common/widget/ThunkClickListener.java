/*
 * Click listener that simply invokes its stored Kotlin no-argument function each time, ignoring
 * the clicked view.
 */
package com.melvinia.beacon.internal.common.widget;

import android.view.View;

import kotlin.jvm.functions.Function0;

final class ThunkClickListener implements View.OnClickListener {
   final Function0 action;

   ThunkClickListener(Function0 action) {
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      this.action.invoke();
   }
}
