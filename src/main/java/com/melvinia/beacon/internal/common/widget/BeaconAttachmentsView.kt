/*
 * Keeps one item row per attachment file name, adding, rebinding or removing rows as
 * AttachmentFile states arrive through updateState. The map of rows and the children of the inner
 * root layout change together, and the title is recomputed from the map size after each change.
 * The whole view is shown when its first row is added and hidden when the last one is removed. Its
 * layout is inflated in onFinishInflate, which must happen before any lazily found child view is
 * used.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.AttachmentFile
import com.melvinia.beacon.internal.store.AttachmentFile.AttachmentAdded
import com.melvinia.beacon.internal.store.AttachmentFile.AttachmentRemoved
import com.melvinia.beacon.ui.R

/**
 * Component displaying a list of [Attachment]s to the user.
 */
internal class BeaconAttachmentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), KoinAccessor {

    private val inflater by lazy<LayoutInflater>(LayoutInflaterProvider(context))
    internal val root by lazy<LinearLayout>(AttachmentsRootFinder(this))
    private val expandablePanel by lazy<View>(AttachmentsHeaderFinder(this))
    internal val expandableIcon by lazy<View>(AttachmentsExpandIconFinder(this))
    private val attachmentsTitle by lazy<TextView>(AttachmentsTitleFinder(this))
    /**
     * Keyed by file name, so a second add with the same name rebinds the existing row instead of
     * adding another.
     */
    var attachments: MutableMap<String, BeaconAttachmentsItemView> = hashMapOf()
    private val stringResolver: BeaconStringResolver by inject()

    val attachmentCount get() = attachments.keys.size

    /**
     * The order follows the hash map's iteration, not the order the rows appear on screen.
     */
    fun getAttachments(): List<Attachment> = attachments
        .map { it.value.attachment }

    private fun addAttachmentView(view: View) {
        // The map already holds the new row at this point. For the first attachment, the title is
        // computed for one item, and because root has no children yet, the view is shown.
        updateAttachmentsTitle()

        if (root.childCount == 0) {
            show()
        }

        root.addView(view)
    }

    private fun showAttachment(attachment: Attachment,
                               deleteClick: (String) -> Unit,
                               itemClick: (Attachment) -> Unit) {
        val view = attachments[attachment.fileName]
            ?: (inflater.inflate(
                R.layout.hs_beacon_view_attachment_item,
                this,
                false
            ) as BeaconAttachmentsItemView).also {
                attachments[attachment.fileName] = it
                addAttachmentView(it)
            }

        view.bind(attachment, deleteClick, itemClick)
    }

    private fun removeAttachment(attachmentRemoved: AttachmentRemoved) {
        val fileName = attachmentRemoved.fileName
        // An unknown file name leaves the rows untouched, but the title is still refreshed below.
        attachments[fileName]?.also {
            removeAttachmentView(it)
            attachments.remove(fileName)
        }

        // removeAttachmentView refreshes the title before the map entry is removed, so this call
        // applies the reduced count. For example, going from two rows to one yields a title for
        // one.
        updateAttachmentsTitle()
    }

    private fun updateAttachmentsTitle() {
        attachmentsTitle.text = stringResolver.attachmentsTitle(attachments.size)
    }

    private fun removeAttachmentView(view: View) {
        root.removeView(view)

        if (root.childCount == 0) {
            hide()
        } else {
            updateAttachmentsTitle()
        }
    }

    private fun applyState(
        state: AttachmentFile,
        itemClick: (Attachment) -> Unit,
        deleteClick: (String) -> Unit
    ) {
        // Any AttachmentFile state other than removed or added is ignored.
        if (state is AttachmentRemoved) {
            removeAttachment(state)
        } else if (state is AttachmentAdded) {
            val attachment = state.attachment

            showAttachment(attachment, deleteClick, itemClick)
        }
    }

    internal fun updateState(
        attachmentState: AttachmentFile,
        itemClick: (Attachment) -> Unit,
        deleteClick: (String) -> Unit
    ) {
        applyState(attachmentState, itemClick, deleteClick)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Inflates the attachments layout into this view, and the lazy finders above resolve
        // against it, so they must not be used before this runs.
        inflate(context, R.layout.hs_beacon_view_beacon_attachments, this)

        expandablePanel.setOnClickListener(AttachmentsExpandClickListener(this))
    }
}
