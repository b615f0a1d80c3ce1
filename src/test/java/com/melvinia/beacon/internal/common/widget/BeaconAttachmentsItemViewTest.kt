/*
 * Inflates the attachment row layout and checks that bind shows the attachment's name and size. It
 * also checks that tapping the delete icon passes the file name to the removal callback.
 */
package com.melvinia.beacon.internal.common.widget

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melvinia.beacon.core.document.AttachmentSource
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BeaconAttachmentsItemViewTest {

    @Test
    fun inflatedRowShowsTheFileAndReportsItsRemoval() {
        val context = RuntimeEnvironment.getApplication()
        // The cast holds only if the layout's root is a BeaconAttachmentsItemView. It is inflated
        // with no parent.
        val row = LayoutInflater.from(context)
            .inflate(R.layout.hs_beacon_view_attachment_item, null) as BeaconAttachmentsItemView
        val removed = mutableListOf<String>()

        row.bind(
            Attachment("file:///beacon/report.pdf", AttachmentSource("report.pdf", "application/pdf", 1536)),
            { removed.add(it) },
            { }
        )

        assertEquals("report.pdf", row.findViewById<TextView>(R.id.compose_attachments_file_name).text.toString())
        // 1536 bytes is shown with one decimal place, as 1.5 kB.
        assertEquals("1.5 kB", row.findViewById<TextView>(R.id.compose_attachments_file_size).text.toString())
        val delete = row.findViewById<ImageView>(R.id.compose_attachments_delete)
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        // The callback receives the name from AttachmentSource, not the file URI given as the
        // first constructor argument.
        assertEquals(listOf("report.pdf"), removed)
    }
}
