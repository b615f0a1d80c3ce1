/*
 * On each text change, asks the email prompt view to clear the email field's error.
 */
package com.melvinia.beacon.internal.common.widget

import android.text.Editable

internal class EmailPromptTextChangedListener(
        private val view:BeaconEmailPromptView
) : (Editable) -> Unit {
    override fun invoke(text:Editable) {
        view.clearErrorOnTextChange(view.emailField, text)
    }
}
