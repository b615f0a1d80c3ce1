/*
 * Clicking the field view calls show() on the owning custom field view.
 */
package com.melvinia.beacon.internal.common.widget.customfields;

import android.view.View;

final class FieldShowClickListener implements View.OnClickListener {
   final BaseCustomFieldView owner;

   FieldShowClickListener(BaseCustomFieldView owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      this.owner.show();
   }
}
