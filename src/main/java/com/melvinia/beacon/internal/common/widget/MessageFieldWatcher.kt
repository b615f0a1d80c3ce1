/*
 * Passes each edit to the message field on to the form's shared field handler, together with the
 * message input layout and the callback.
 */
package com.melvinia.beacon.internal.common.widget

import android.text.Editable

internal class MessageFieldWatcher(private val formView: BeaconFormView, private val callback: () -> Unit) : (Editable) -> Unit {
    override fun invoke(editable: Editable) {
        formView.handleFormFieldChange(editable, formView.messageInputLayout, callback)
    }
}
