/*
 * Runs a stored Kotlin no-argument function whenever the attached view is clicked; the view is not
 * used.
 */
package com.melvinia.beacon.internal.common.widget;

import android.view.View;

import kotlin.jvm.functions.Function0;

final class InvokeClickListener implements View.OnClickListener {
   final Function0 action;

   InvokeClickListener(Function0 action) {
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      this.action.invoke();
   }
}
