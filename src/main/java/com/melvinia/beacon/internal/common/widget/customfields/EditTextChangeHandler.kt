/*
 * Text-change callback that rebuilds the owner's value from the field id and the typed text,
 * clears the error once the box is non-empty, and only then reports the new value to the owner's
 * listener.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.text.Editable
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue

internal class EditTextChangeHandler(private val owner: SingleLineCustomFieldView) :
    (Editable) -> Unit {

  override fun invoke(input: Editable) {
    owner.customFieldValue = BeaconCustomFieldValue(owner.customField.id, input.toString())
    if (owner.editText.text.isNotEmpty()) {
      owner.clearError()
    }
    owner.dataValueChangedListener(owner.customField, owner.customFieldValue)
  }
}
