package com.melvinia.beacon.internal.common.widget.customfields;

import android.view.View;

/**
 * Clicking the input layout re-runs show() on the owning custom field view.
 */
final class InputLayoutShowClickListener implements View.OnClickListener {
   final BaseCustomFieldView owner;

   InputLayoutShowClickListener(BaseCustomFieldView owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      this.owner.show();
   }
}
