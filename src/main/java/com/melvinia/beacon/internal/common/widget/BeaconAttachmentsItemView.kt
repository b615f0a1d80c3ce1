/*
 * Shows one attachment row with its file name, formatted size, delete button and type icon, all
 * filled in by bind. Child views are looked up lazily on first use, so bind must run after the
 * row's layout has been inflated. bind stores the attachment and wires the delete and row click
 * callbacks to it. It then picks the icon and tint through setupMediaTypeIcon.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.attachment.download.FileSizeFormatter
import com.melvinia.beacon.internal.extensions.setThumbnailFromURI
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.ui.R

internal class BeaconAttachmentsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Each child view is resolved on first access by its lookup object and then cached for the
     * life of this row.
     */
    private val fileName by lazy<TextView>(AttachmentFileNameLookup(this))
    private val fileSize by lazy<TextView>(AttachmentFileSizeLookup(this))
    private val mediaType by lazy<ImageView>(AttachmentMediaTypeIconFinder(this))
    private val delete by lazy<ImageView>(AttachmentDeleteButtonLookup(this))

    /**
     * Only bind sets this, so reading it before the first bind throws
     * UninitializedPropertyAccessException. The parent list reads it to build its attachment list.
     */
    lateinit var attachment: Attachment

    private fun setupMediaTypeIcon(attachment: Attachment) {
        // The checks run in this order and the first match wins, so an attachment matching several
        // types gets the earliest icon. Each branch sets the image and yields the colour resource
        // used as the tint below.
        val color = if (attachment.isPdf()) {
            mediaType.setImageResource(R.drawable.hs_beacon_ic_media_type_pdf)
            R.color.hs_beacon_pdf_attachment
        } else if (attachment.isImage()) {
            // Images show a thumbnail from their original URI instead of a type icon, and take the
            // transparent colour rather than a type colour.
            val uri = Uri.parse(attachment.originalUri)
            mediaType.setThumbnailFromURI(uri, context)
            R.color.hs_beacon_transparent
        } else if (attachment.isExcel()) {
            mediaType.setImageResource(R.drawable.hs_beacon_ic_media_type_excel)
            R.color.hs_beacon_excel_attachment
        } else if (attachment.isVideo()) {
            mediaType.setImageResource(R.drawable.hs_beacon_ic_media_type_video)
            R.color.hs_beacon_attachment_icon
        } else if (attachment.isAudio()) {
            mediaType.setImageResource(R.drawable.hs_beacon_ic_media_type_audio)
            R.color.hs_beacon_attachment_icon
        } else if (attachment.isPowerPoint()) {
            mediaType.setImageResource(R.drawable.hs_beacon_ic_media_type_ppt)
            R.color.hs_beacon_ppt_attachment
        } else if (attachment.isCode()) {
            mediaType.setImageResource(R.drawable.hs_beacon_ic_media_type_code)
            R.color.hs_beacon_attachment_icon
        } else if (attachment.isWord()) {
            mediaType.setImageResource(R.drawable.hs_beacon_ic_media_type_word)
            R.color.hs_beacon_word_attachment
        } else if (attachment.isZip()) {
            mediaType.setImageResource(R.drawable.hs_beacon_ic_media_type_zip)
            R.color.hs_beacon_attachment_icon
        } else if (attachment.isText()) {
            mediaType.setImageResource(R.drawable.hs_beacon_ic_media_type_text)
            R.color.hs_beacon_attachment_icon
        } else {
            mediaType.setImageResource(R.drawable.hs_beacon_ic_media_type_attachment)
            R.color.hs_beacon_attachment_icon
        }

        mediaType.setColorFilter(ContextCompat.getColor(context, color))
    }

    /**
     * Can be called again on an existing row, and each call replaces the stored attachment, both
     * texts, both click listeners and the icon.
     */
    internal fun bind(attachment: Attachment, deleteClick: (String) -> Unit, itemClick: (Attachment) -> Unit) {
        this.attachment = attachment

        fileName.text = attachment.fileName
        fileSize.text = FileSizeFormatter.instance.format(attachment.source.size)

        delete.show()
        delete.setOnClickListener(FileNameClickListener(deleteClick, attachment))
        setOnClickListener(ItemClickListener(itemClick, attachment))

        setupMediaTypeIcon(attachment)
    }
}
