package com.melvinia.beacon.internal.common.widget

import android.text.Editable

internal class FormEditTextWatcher(
        private val form:BeaconFormView,
        private val callback: () -> Unit) : (Editable) -> Unit {
    /**
     * The change target is read from the form on each edit, not fixed when the watcher is built.
     */
    override fun invoke(text:Editable) {
        form.handleFormFieldChange(text, form.textChangeTarget(), callback)
    }
}
