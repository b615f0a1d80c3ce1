/*
 * Returns the email prompt's save button, found by id and cast on every call.
 */
package com.melvinia.beacon.internal.common.widget

import android.widget.Button
import com.melvinia.beacon.ui.R

internal class EmailPromptSaveButtonLookup(private val view:BeaconEmailPromptView) : () -> Button {
    override fun invoke():Button = view.findViewById(R.id.save_email_button) as Button
}
