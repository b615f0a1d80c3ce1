/*
 * Returns the form's email TextInputLayout, looked up by id and cast on every call.
 */
package com.melvinia.beacon.internal.common.widget

import android.support.design.widget.TextInputLayout
import com.melvinia.beacon.ui.R

internal class FormEmailInputLayoutLookup(private val form:BeaconFormView) : () -> TextInputLayout {
    override fun invoke():TextInputLayout =
        form.findViewById(R.id.message_email_input_layout) as TextInputLayout
}
