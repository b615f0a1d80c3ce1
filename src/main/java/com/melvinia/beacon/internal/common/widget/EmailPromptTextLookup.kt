/*
 * Returns the prompt's text view as an AppCompatTextView, found by id on each call.
 */
package com.melvinia.beacon.internal.common.widget

import android.support.v7.widget.AppCompatTextView
import com.melvinia.beacon.ui.R

internal class EmailPromptTextLookup(private val view:BeaconEmailPromptView) : () -> AppCompatTextView {
    override fun invoke():AppCompatTextView =
        view.findViewById(R.id.email_prompt_text) as AppCompatTextView
}
