/*
 * Returns the form's email edit text, found by id and cast on every call.
 */
package com.melvinia.beacon.internal.common.widget

import android.widget.EditText
import com.melvinia.beacon.ui.R

internal class FormEmailEditTextLookup(private val form:BeaconFormView) : () -> EditText {
    override fun invoke():EditText =
        form.findViewById(R.id.message_email) as EditText
}
