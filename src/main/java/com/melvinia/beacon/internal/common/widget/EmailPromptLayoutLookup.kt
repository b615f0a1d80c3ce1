/*
 * Returns the email prompt's TextInputLayout, found by id and cast to that type on every
 * invocation.
 */
package com.melvinia.beacon.internal.common.widget

import android.support.design.widget.TextInputLayout
import com.melvinia.beacon.ui.R

internal class EmailPromptLayoutLookup(private val view:BeaconEmailPromptView) : () -> TextInputLayout {
    override fun invoke():TextInputLayout =
        view.findViewById(R.id.email_prompt_layout) as TextInputLayout
}
