/*
 * Renders each message of a conversation thread as a list row. The adapter inflates the item
 * layout and gives every row a ThreadViewHolder that carries the attachment callback, the
 * conversation id and the string resolver. On each bind, the holder first builds the sent label
 * and then picks author visuals from the author's type. It then fills the relative date, the body
 * and the attachment rows, in that order. The sent label is shown only for the user's own message
 * at adapter position 0.
 */
package com.melvinia.beacon.internal.domain.conversation

import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.adapter.BaseListAdapter
import com.melvinia.beacon.internal.common.widget.BeaconAvatarView
import com.melvinia.beacon.internal.extensions.formatTextAsHtmlWithImages
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.relativeTime
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconAttachment
import com.melvinia.beacon.internal.model.BeaconThreadAuthor
import com.melvinia.beacon.internal.model.BeaconThreadUI
import com.melvinia.beacon.ui.R

internal class ConversationThreadAdapter(
    private val conversationId: String,
    private val attachmentClick: (BeaconAttachment, String) -> Unit,
    beaconColours: BeaconColours,
    private val stringResolver: BeaconStringResolver
) : BaseListAdapter<BeaconThreadUI>(
    NoOpThreadUIConsumer,
    true,
    beaconColours
) {

    override fun getItemLayout() = R.layout.hs_beacon_view_conversation_item

    /**
     * The row is inflated without attaching it to the parent, so the list attaches it. Every
     * holder shares the same callback, conversation id and resolver from the adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup): BaseListAdapter.BaseViewHolder<BeaconThreadUI> {
        val view = LayoutInflater.from(parent.context)
            .inflate(getItemLayout(), parent, false)
        return ThreadViewHolder(view, attachmentClick, conversationId, stringResolver)
    }

    /**
     * View references are looked up once at construction, so bind only updates them. Because a
     * holder is reused for many items, every bind must reset each view it touches.
     */
    class ThreadViewHolder(
        view: View,
        private val attachmentClick: (BeaconAttachment, String) -> Unit,
        private val conversationId: String,
        private val stringResolver: BeaconStringResolver
    ) : BaseListAdapter.BaseViewHolder<BeaconThreadUI>(view) {

        /**
         * Kept only to get a Context for inflating attachment rows.
         */
        private val rootView = view

        private val ownerImage = itemView.findViewById<BeaconAvatarView>(R.id.conversation_owner_image)
        private val ownerLabel = itemView.findViewById<TextView>(R.id.conversation_owner_label)
        private val sentLabelView = itemView.findViewById<TextView>(R.id.conversation_thread_sent)
        private val threadDate = itemView.findViewById<TextView>(R.id.conversation_thread_date)
        private val threadBody = itemView.findViewById<TextView>(R.id.conversation_thread_body)
        private val attachmentsContainer =
            itemView.findViewById<LinearLayout>(R.id.conversation_attachments)

        override fun bind(item: BeaconThreadUI, itemClick: (BeaconThreadUI) -> Unit) {
            // The sent label text is rebuilt on every bind whatever the author is. Whether it is
            // visible is decided by the author branch below.
            bindSentLabel()
            // Each branch sets the visibility of sentLabelView, ownerImage and ownerLabel
            // itself, because a recycled holder still shows whatever the previous item left.
            when(val author = item.author) {
                is BeaconThreadAuthor.Self -> bindSelfAuthor(isFirstItem(adapterPosition))
                is BeaconThreadAuthor.Customer -> bindCustomerAuthor(author)
                is BeaconThreadAuthor.Unknown -> hideAuthor()
            }
            bindThreadDate(item.createdAt)
            bindBody(item.body)
            bindAttachments(item.attachments, attachmentClick, conversationId)
        }

        private fun bindSentLabel() {
            val sentLabel = StringBuilder()
                .append(stringResolver.getSentLabel())
                .append(" ")
                .append(stringResolver.getSentTimeLabel())
                .toString()
            // The bold span covers only the sent label. For a sent label "Sent" and a time label
            // "just now", the text is "Sent just now" and characters 0 to 4 are bold. getSentLabel
            // is read twice, so the span length assumes both calls return the same string. With
            // EXCLUSIVE_INCLUSIVE, text inserted at the span's end would also turn bold.
            val starterMessage = SpannableStringBuilder(sentLabel).apply {
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    stringResolver.getSentLabel().length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            sentLabelView.text = starterMessage
        }

        private fun bindCustomerAuthor(customer: BeaconThreadAuthor.Customer) {
            // Customer messages never show the sent label.
            hide(sentLabelView)
            ownerImage.showAvatar(customer.initials, customer.image)
            show(ownerImage)
            // A null name hides the label instead of leaving the previous item's name on screen.
            customer.name?.let {
                ownerLabel.text = it
                show(ownerLabel)
            } ?: hide(ownerLabel)
        }

        /**
         * The user's own messages show no avatar but always show the resolver's self label. The
         * sent label appears only for the starter message.
         */
        private fun bindSelfAuthor(isStarterMessage: Boolean) {
            hide(ownerImage)
            ownerLabel.text = stringResolver.getSelfLabel()
            show(ownerLabel)
            if (isStarterMessage) {
                show(sentLabelView)
            } else {
                hide(sentLabelView)
            }
        }

        private fun hideAuthor() {
            hide(sentLabelView)
            hide(ownerImage)
            hide(ownerLabel)
        }

        /**
         * Position 0 is treated as the conversation's starter message.
         */
        private fun isFirstItem(adapterPosition: Int) = adapterPosition == 0

        private fun bindThreadDate(createdAt: String) {
            // createdAt arrives as raw text, and relativeTime turns it into a label using the
            // resolver's relative-time strings.
            threadDate.text = relativeTime(createdAt, stringResolver.relativeTimeLabels())
        }

        private fun bindBody(body: String) {
            // An empty body only hides the view, so the previous item's text stays in it unseen.
            if (body.isEmpty()) {
                hide(threadBody)
            } else {
                threadBody.text = body
                // The movement method lets links in the body respond to taps. The HTML-and-image
                // formatting is applied only after the view's text holds this item's body.
                threadBody.movementMethod = LinkMovementMethod.getInstance()
                threadBody.formatTextAsHtmlWithImages()
                show(threadBody)
            }
        }

        private fun bindAttachments(
            attachments: List<BeaconAttachment>,
            attachmentClick: (BeaconAttachment, String) -> Unit,
            conversationId: String
        ) {
            if (attachments.isNotEmpty()) {
                // Clears rows left by a previously bound item, so a recycled holder does not pile
                // up attachments. For an empty list, the old rows are not removed but are hidden
                // along with the container.
                attachmentsContainer.removeAllViews()
                attachments.forEach { attachment ->
                    val attachmentView = LayoutInflater.from(rootView.context)
                        .inflate(
                            R.layout.hs_beacon_view_conversation_attachment,
                            attachmentsContainer,
                            false
                        ) as AppCompatTextView
                    attachmentView.text = attachment.filename
                    // Each listener receives this one attachment together with the holder, the
                    // full list, the callback and the conversation id.
                    attachmentView.setOnClickListener(
                        AttachmentClickListener(attachment, this, attachments, attachmentClick, conversationId)
                    )
                    attachmentsContainer.addView(attachmentView)
                }
                show(attachmentsContainer)
            } else {
                hide(attachmentsContainer)
            }
        }
    }
}
