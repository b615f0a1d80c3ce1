/*
 * Dialog button listener that resets the owning date custom field to the empty value, whatever
 * dialog or button triggered it.
 */
package com.melvinia.beacon.internal.common.widget.customfields;

import android.content.DialogInterface;

import com.melvinia.beacon.internal.model.UiApiModelsKt;

final class ClearValueClickListener implements DialogInterface.OnClickListener {
   final DateCustomFieldView owner;

   ClearValueClickListener(DateCustomFieldView owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      owner.setValue(UiApiModelsKt.emptyCustomFieldValue());
   }
}
