/*
 * Returns the form's attachments view, found by id and cast anew on every call.
 */
package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.ui.R

internal class FormAttachmentsViewLookup(private val form:BeaconFormView) : () -> BeaconAttachmentsView {
    override fun invoke():BeaconAttachmentsView =
        form.findViewById(R.id.message_attachments) as BeaconAttachmentsView
}
