/*
 * Returns the email input field of the email prompt view, found by id each time it is invoked.
 */
package com.melvinia.beacon.internal.common.widget

import android.support.design.widget.TextInputEditText
import com.melvinia.beacon.ui.R

internal class EmailPromptEmailFieldLookup(private val view:BeaconEmailPromptView) : () -> TextInputEditText {
    override fun invoke():TextInputEditText =
        view.findViewById(R.id.email_prompt_email) as TextInputEditText
}
