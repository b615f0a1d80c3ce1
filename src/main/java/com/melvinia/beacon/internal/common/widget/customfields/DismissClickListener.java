package com.melvinia.beacon.internal.common.widget.customfields;

import android.view.View;

/**
 * Clicking calls the owner's show(), the same as retry and reload.
 */
final class DismissClickListener implements View.OnClickListener {
   final BaseCustomFieldView owner;

   DismissClickListener(BaseCustomFieldView owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      this.owner.show();
   }
}
