/*
 * Function object that finds the owner's input layout by id on every call, so the owner must
 * already contain that child view.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.support.design.widget.TextInputLayout
import com.melvinia.beacon.ui.R

internal class TextFieldInputLayoutLookup(private val owner: SingleLineCustomFieldView) :
    () -> TextInputLayout {

  override fun invoke(): TextInputLayout =
      owner.findViewById<TextInputLayout>(R.id.custom_field_input_layout)
}
