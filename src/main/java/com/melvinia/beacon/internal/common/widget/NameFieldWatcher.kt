package com.melvinia.beacon.internal.common.widget

import android.text.Editable

internal class NameFieldWatcher(
        private val form:BeaconFormView,
        private val callback: () -> Unit) : (Editable) -> Unit {
    /**
     * The name field's layout is read from the form on each edit, not fixed at construction.
     */
    override fun invoke(text:Editable) {
        form.handleFormFieldChange(text, form.nameFieldLayout(), callback)
    }
}
