package com.melvinia.beacon.internal.common.widget.customfields;

import android.view.View;

/**
 * Clicking calls the owner's show(), the same as the field and input layout listeners.
 */
final class EditTextShowClickListener implements View.OnClickListener {
   final BaseCustomFieldView owner;

   EditTextShowClickListener(BaseCustomFieldView owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      this.owner.show();
   }
}
