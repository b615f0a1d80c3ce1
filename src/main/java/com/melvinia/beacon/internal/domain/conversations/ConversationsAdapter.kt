/*
 * Renders each conversation preview as a list row. The adapter inflates the row layout and gives
 * every row a view holder that shares the adapter's string resolver. The holder's bind runs a
 * fixed sequence of steps, each setting text or visibility on part of the row, and later steps can
 * override visibility set by earlier ones. The received label, last-reply preview, info area and
 * thread count are shown or hidden depending on whether a last thread exists and who created the
 * first and last threads. Tapping a row passes its preview to the caller's click callback.
 */
package com.melvinia.beacon.internal.domain.conversations

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.adapter.BaseListAdapter
import com.melvinia.beacon.internal.common.widget.BeaconParticipantsView
import com.melvinia.beacon.internal.extensions.fromHtml
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.relativeTime
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.internal.model.BeaconConversationThreadPreview
import com.melvinia.beacon.internal.model.BeaconPreviousMessageCreatedBy
import com.melvinia.beacon.ui.R

internal class ConversationsAdapter(
    itemClick: (BeaconConversationPreview) -> Unit,
    beaconColours: BeaconColours,
    private val stringResolver: BeaconStringResolver
) :
    BaseListAdapter<BeaconConversationPreview>(
        itemClick,
        useDivider = false,
        beaconColours = beaconColours
    ) {

    override fun getItemLayout(): Int = R.layout.hs_beacon_view_conversations_item

    /**
     * Inflates with attachToRoot false so that the list, not the inflater, adds the row to its
     * parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup): BaseListAdapter.BaseViewHolder<BeaconConversationPreview> {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(getItemLayout(), parent, false)
        return ConversationViewHolder(itemView, stringResolver)
    }

    /**
     * Rows are recycled, so each step that changes visibility sets it in both branches and leaves
     * nothing over from the previously bound conversation.
     */
    internal class ConversationViewHolder(
        private val view: View,
        private val stringResolver: BeaconStringResolver
    ) : BaseListAdapter.BaseViewHolder<BeaconConversationPreview>(view) {

        private val receivedView: TextView =
            view.findViewById(R.id.conversations_item_received)
        private val lastThreadView: TextView =
            view.findViewById(R.id.conversations_item_last_thread)
        private val firstThreadView: TextView =
            view.findViewById(R.id.conversations_item_first_thread)
        private val lastUpdatedView: TextView =
            view.findViewById(R.id.conversations_item_last_updated)
        private val lastUpdatedLabelView: TextView =
            view.findViewById(R.id.conversations_item_last_updated_label)
        private val infoLayout: View =
            view.findViewById(R.id.conversations_info_layout)
        private val totalThreadsView: TextView =
            view.findViewById(R.id.conversations_item_total_threads)
        private val participantsView: BeaconParticipantsView =
            view.findViewById(R.id.conversations_item_agents)

        /**
         * Order matters here. bindLastThreadInfo hides the received label and shows the
         * last-thread preview, then bindLastThreadPreview may hide that preview again, and
         * bindFirstThread runs last so its choice for the received label is final. The click
         * listener is replaced on every bind so it always carries the current preview.
         */
        override fun bind(
            message: BeaconConversationPreview,
            itemClick: (BeaconConversationPreview) -> Unit
        ) {
            bindHeader()
            bindSubject(message)
            bindLastThreadInfo(message)
            bindThreadCount(message)
            bindAgents(message)
            bindFirstThread(message)
            view.setOnClickListener(PreviewClickListener(itemClick, message))
        }

        private fun bindHeader() {
            val receivedTitle = stringResolver.receivedTitle()
            val restOfTitle = stringResolver.receivedTitleRest()
            // The two strings are joined by one space and only the range from 0 to
            // receivedTitle.length is bold, so parts "A" and "BC" give "A BC" with only "A" bold.
            // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the end of the span bold too.
            val spanString = SpannableStringBuilder("$receivedTitle $restOfTitle")
            spanString.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                receivedTitle.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            receivedView.text = spanString

            lastUpdatedLabelView.text = stringResolver.lastUpdatedLabel()
        }

        private fun bindAgents(
            message: BeaconConversationPreview
        ) {
            if (message.agents.isNotEmpty()) {
                participantsView.showParticipants(message.agents)
                participantsView.show()
            } else {
                participantsView.hide()
            }
        }

        private fun bindLastThreadPreview(
            beaconConversationThreadPreview: BeaconConversationThreadPreview
        ) {
            // A missing creator hides the preview and returns early, and a preview written by the
            // user is hidden as well. Only replies from someone else are shown, parsed from HTML,
            // and a null preview leaves the text empty.
            val isConversationCreatedBySelf = beaconConversationThreadPreview
                .createdBy?.isSelf ?: run {
                lastThreadView.hide()
                return
            }
            if (isConversationCreatedBySelf) {
                lastThreadView.hide()
            } else {
                lastThreadView.text = beaconConversationThreadPreview.preview?.fromHtml()
                lastThreadView.show()
            }
        }

        /**
         * The first thread's creator drives this choice. If the user started the conversation and
         * there is no last thread, the label is shown. If the user started it and a last thread
         * exists, the last thread decides. If someone else started it, the label is hidden. For
         * example, when the user starts and an agent writes last, the label is hidden.
         */
        private fun bindReceivedLabel(createdBy: BeaconPreviousMessageCreatedBy, message: BeaconConversationPreview) {
            if (createdBy.isSelf && message.lastThread == null) {
                receivedView.show()
            } else if (createdBy.isSelf) {
                bindReceivedVisibility(message)
            } else {
                receivedView.hide()
            }
        }

        private fun bindSubject(message: BeaconConversationPreview) {
            // A subject that is empty or only whitespace counts as missing, so the text falls back
            // to the first thread's HTML-parsed preview and then to an empty string.
            val text = message.subject?.takeUnless { it.isBlank() }
                ?: message.firstThread?.preview?.fromHtml() ?: ""
            firstThreadView.text = text
        }

        private fun bindReceivedVisibility(message: BeaconConversationPreview) {

            // A last thread with no creator is treated as the user's own, so the label stays
            // visible.
            val isLastThreadBySelf = message.lastThread?.createdBy?.isSelf
                ?: true

            if (isLastThreadBySelf) {
                receivedView.show()
            } else {
                receivedView.hide()
            }
        }

        private fun bindLastThreadInfo(message: BeaconConversationPreview) {
            val lastThread: BeaconConversationThreadPreview? = message.lastThread

            lastThread?.let {
                // Hiding the received label here is provisional, because bindFirstThread runs
                // later and may show it again.
                receivedView.hide()
                lastThreadView.show()
                infoLayout.show()
                bindLastThreadPreview(it)
                lastUpdatedView.text =
                    " ${it.createdAt.relativeTime(stringResolver.relativeTimeLabels())}"
            } ?: run {
                infoLayout.hide()
                lastThreadView.hide()
            }
        }

        private fun bindFirstThread(message: BeaconConversationPreview) {
            // With no first thread, or no creator on it, the received label is hidden whatever the
            // last thread holds.
            message
                .firstThread
                ?.createdBy
                ?.let { createdBy ->
                    bindReceivedLabel(createdBy, message)
                }
                ?: run {
                    receivedView.hide()
                }
        }

        /**
         * The count appears only once a last thread exists, so a conversation with just its first
         * thread shows no number.
         */
        private fun bindThreadCount(message: BeaconConversationPreview) {
            message.lastThread?.let {
                totalThreadsView.show()
                totalThreadsView.text = "${message.threadCount}"
            } ?: run {
                totalThreadsView.hide()
            }
        }
    }
}
