/*
 * Passes each edit to the email field on to the form's shared field handler, together with the
 * email input layout and the callback.
 */
package com.melvinia.beacon.internal.common.widget

import android.text.Editable

internal class EmailFieldWatcher(private val formView: BeaconFormView, private val callback: () -> Unit) : (Editable) -> Unit {
    override fun invoke(editable: Editable) {
        formView.handleFormFieldChange(editable, formView.emailInputLayout, callback)
    }
}
