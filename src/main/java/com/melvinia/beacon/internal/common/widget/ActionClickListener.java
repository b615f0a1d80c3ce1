/*
 * Adapts a Kotlin no-argument function to a click listener; each click invokes it and ignores the
 * clicked view.
 */
package com.melvinia.beacon.internal.common.widget;

import android.view.View;

import kotlin.jvm.functions.Function0;

final class ActionClickListener implements View.OnClickListener {
   final Function0 action;

   ActionClickListener(Function0 action) {
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      this.action.invoke();
   }
}
