/*
 * Returns the message subject EditText, found by id inside the form view on every call.
 */
package com.melvinia.beacon.internal.common.widget

import android.widget.EditText
import com.melvinia.beacon.ui.R

internal class MessageSubjectFinder(private val formView: BeaconFormView) : () -> EditText {
    override fun invoke(): EditText {
        return formView.findViewById(R.id.message_subject)
    }
}
