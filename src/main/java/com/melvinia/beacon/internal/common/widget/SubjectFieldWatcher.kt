/*
 * Passes each edit to the subject field on to the form's shared field handler, together with the
 * subject input layout and the callback.
 */
package com.melvinia.beacon.internal.common.widget

import android.text.Editable

internal class SubjectFieldWatcher(private val formView: BeaconFormView, private val callback: () -> Unit) : (Editable) -> Unit {
    override fun invoke(editable: Editable) {
        formView.handleFormFieldChange(editable, formView.subjectInputLayout, callback)
    }
}
