/*
 * Returns the TextInputLayout that wraps the message subject, found by id inside the form view
 * each time it is invoked.
 */
package com.melvinia.beacon.internal.common.widget

import android.support.design.widget.TextInputLayout
import com.melvinia.beacon.ui.R

internal class MessageSubjectLayoutFinder(private val formView: BeaconFormView) : () -> TextInputLayout {
    override fun invoke(): TextInputLayout {
        return formView.findViewById(R.id.message_subject_input_layout)
    }
}
