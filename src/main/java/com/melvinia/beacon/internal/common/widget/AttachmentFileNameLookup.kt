/*
 * Returns the file-name text view of an attachment item, looked up by id on every call.
 */
package com.melvinia.beacon.internal.common.widget

import android.widget.TextView
import com.melvinia.beacon.ui.R

internal class AttachmentFileNameLookup(
        private val view: BeaconAttachmentsItemView
) : () -> TextView {
    override fun invoke():TextView =
        view.findViewById(R.id.compose_attachments_file_name) as TextView
}
