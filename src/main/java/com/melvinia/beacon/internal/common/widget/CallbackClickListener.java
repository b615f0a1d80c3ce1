/*
 * Wraps a Kotlin no-argument function as a click listener, running it on each click without using
 * the view.
 */
package com.melvinia.beacon.internal.common.widget;

import android.view.View;

import kotlin.jvm.functions.Function0;

final class CallbackClickListener implements View.OnClickListener {
   final Function0 action;

   CallbackClickListener(Function0 action) {
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      this.action.invoke();
   }
}
