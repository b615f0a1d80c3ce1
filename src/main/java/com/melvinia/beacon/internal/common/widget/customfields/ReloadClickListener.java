package com.melvinia.beacon.internal.common.widget.customfields;

import android.view.View;

/**
 * Reload re-runs show() on the owning custom field view.
 */
final class ReloadClickListener implements View.OnClickListener {
   final BaseCustomFieldView owner;

   ReloadClickListener(BaseCustomFieldView owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      this.owner.show();
   }
}
