/*
 * Function object that finds the owner's text box by id each time it is invoked.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.widget.EditText
import com.melvinia.beacon.ui.R

internal class TextFieldEditTextLookup(private val owner: SingleLineCustomFieldView) : () -> EditText {
  override fun invoke() = owner.findViewById<EditText>(R.id.custom_field_text)
}
