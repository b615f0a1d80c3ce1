/*
 * Turns resource ids into the help centre's texts, filling in format arguments where a string
 * takes them. Each method looks its string up through the held context when called, so nothing is
 * cached and the result follows the current configuration. Only noResultsTitle and searchHint read
 * the datastore, and both go through configLabel. For those two, the datastore's config must be
 * readable whenever they are called.
 */
package com.melvinia.beacon.internal.common

import android.content.Context
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.ui.R
import java.io.IOException

/**
 * The help centre's texts. The two the beacon's config labels (the search hint and the no-results
 * title) come from the config the datastore holds, read on every call; a label the config leaves
 * blank, and every other text, comes from the hs_beacon string resources.
 */
class BeaconStringResolver(
    private val context: Context,
    private val datastore: BeaconDatastore
) {

    /**
     * ifBlank treats empty and whitespace-only labels alike. A label of "   " falls back to the
     * default resource, while "Find answers" is returned as it stands, untrimmed.
     */
    private fun configLabel(label: String, default: Int): String = label.ifBlank { context.getString(default) }

    /**
     * message fills the single format argument of hs_beacon_api_error.
     */
    fun apiError(message: String): String = context.getString(R.string.hs_beacon_api_error, message)

    fun articleNotFoundMessage(): String = context.getString(R.string.hs_beacon_article_not_found)

    fun attachmentError(): String = context.getString(R.string.hs_beacon_attachment_error)

    /**
     * count is passed twice: first to choose the plural form, then as the format argument. A count
     * of 3 therefore picks the form for 3 and writes 3 into it.
     */
    fun attachmentsTitle(count: Int): String =
        context.resources.getQuantityString(R.plurals.hs_beacon_attachments_title, count, count)

    fun clearButtonLabel(): String = context.getString(R.string.hs_beacon_clear)

    fun continueWritingLabel(): String = context.getString(R.string.hs_beacon_continue_writing)

    fun replyButtonLabel(): String = context.getString(R.string.hs_beacon_reply)

    fun replySentMessage(): String = context.getString(R.string.hs_beacon_reply_sent)

    fun couldNotOpenAttachmentMessage(): String = context.getString(R.string.hs_beacon_could_not_open_attachment)

    /**
     * filename becomes the format argument, so the text names the file being opened.
     */
    fun openingAttachmentMessage(filename: String): String =
        context.getString(R.string.hs_beacon_opening_attachment, filename)

    fun conversationsScreenTitle(): String = context.getString(R.string.hs_beacon_conversations_title)

    fun emptyConversationsTitle(): String = context.getString(R.string.hs_beacon_empty_conversations_title)

    fun emptyConversationsText(): String = context.getString(R.string.hs_beacon_empty_conversations_text)

    fun customFieldMessage(): String = context.getString(R.string.hs_beacon_custom_field_message)

    fun defaultFieldHint(): String = context.getString(R.string.hs_beacon_default_field_hint)

    /**
     * name is inserted into the required-field text, so each field gets its own label.
     */
    fun requiredFieldLabel(name: String): String = context.getString(R.string.hs_beacon_required_field, name)

    fun emptyOptionLabel(): String = context.getString(R.string.hs_beacon_empty_option)

    fun emailHint(): String = context.getString(R.string.hs_beacon_email_hint)

    fun invalidEmailText(): String = context.getString(R.string.hs_beacon_invalid_email)

    fun missingEmailText(): String = context.getString(R.string.hs_beacon_missing_email)

    fun promptTitleText(): String = context.getString(R.string.hs_beacon_email_prompt_title)

    fun saveButtonText(): String = context.getString(R.string.hs_beacon_save)

    /**
     * A failed connection gets the offline text; any other error, or none, the generic one.
     */
    fun errorMessage(error: Throwable? = null): String = context.getString(
        if (error is IOException) R.string.hs_beacon_network_error_message else R.string.hs_beacon_error_message
    )

    fun errorTitle(): String = context.getString(R.string.hs_beacon_error_title)

    fun retryButtonText(): String = context.getString(R.string.hs_beacon_retry)

    fun newMessageSendText(): String = context.getString(R.string.hs_beacon_send_message)

    fun replySendText(): String = context.getString(R.string.hs_beacon_send_reply)

    fun getSelfLabel(): String = context.getString(R.string.hs_beacon_self)

    fun getSentLabel(): String = context.getString(R.string.hs_beacon_sent)

    fun getSentTimeLabel(): String = context.getString(R.string.hs_beacon_sent_time)

    /**
     * The four strings are read unformatted and a new RelativeTimeLabels is built on each call.
     * The minutes, hours and days texts keep their placeholders for the caller to fill. The
     * argument order must match the constructor: just now, minutes, hours, days.
     */
    fun relativeTimeLabels(): RelativeTimeLabels = RelativeTimeLabels(
        context.getString(R.string.hs_beacon_time_just_now),
        context.getString(R.string.hs_beacon_time_minutes),
        context.getString(R.string.hs_beacon_time_hours),
        context.getString(R.string.hs_beacon_time_days)
    )

    fun receivedTitle(): String = context.getString(R.string.hs_beacon_received)

    fun receivedTitleRest(): String = context.getString(R.string.hs_beacon_received_rest)

    fun lastUpdatedLabel(): String = context.getString(R.string.hs_beacon_last_updated)

    fun messageHint(): String = context.getString(R.string.hs_beacon_message_hint)

    fun messageValidationError(): String = context.getString(R.string.hs_beacon_message_validation_error)

    fun nameValidationError(): String = context.getString(R.string.hs_beacon_name_validation_error)

    fun subjectValidationError(): String = context.getString(R.string.hs_beacon_subject_validation_error)

    fun replyHeading(): String = context.getString(R.string.hs_beacon_reply_heading)

    fun messageSentTitle(): String = context.getString(R.string.hs_beacon_message_sent_title)

    fun messageSentDescriptionStart(): String = context.getString(R.string.hs_beacon_message_sent_description_start)

    fun messageSentDescriptionMiddle(): String = context.getString(R.string.hs_beacon_message_sent_description_middle)

    fun previousMessages(): String = context.getString(R.string.hs_beacon_previous_messages)

    fun sendMessageTitle(): String = context.getString(R.string.hs_beacon_send_message_title)

    fun sendMessageHeader(): String = context.getString(R.string.hs_beacon_send_message_header)

    fun sendMessageSubtitle(): String = context.getString(R.string.hs_beacon_send_message_subtitle)

    fun noResultsContactPrefix(): String = context.getString(R.string.hs_beacon_no_results_contact_prefix)

    fun noResultsContactText(): String = context.getString(R.string.hs_beacon_no_results_contact_text)

    fun noResultsText(): String = context.getString(R.string.hs_beacon_no_results_text)

    /**
     * The config is read at call time, so a config loaded after this resolver was built is still
     * used.
     */
    fun noResultsTitle(): String =
        configLabel(datastore.config.labels.noResultsLabel, R.string.hs_beacon_no_results_title)

    fun searchErrorMessage(): String = context.getString(R.string.hs_beacon_search_error)

    fun searchTitle(): String = context.getString(R.string.hs_beacon_search_title)

    /**
     * Like noResultsTitle, this falls back to the hs_beacon search hint whenever the config's
     * search label is blank.
     */
    fun searchHint(): String = configLabel(datastore.config.labels.searchLabel, R.string.hs_beacon_search_hint)

    fun relatedArticlesTitle(): String = context.getString(R.string.hs_beacon_related_articles)

    fun replyThanksText(): String = context.getString(R.string.hs_beacon_reply_thanks)

    fun replyFeedbackText(): String = context.getString(R.string.hs_beacon_reply_feedback)

    fun snackbarMessage(): String = context.getString(R.string.hs_beacon_snackbar_message)

    fun suggestionHeader(): String = context.getString(R.string.hs_beacon_suggestion_header)

    fun getInTouch(): String = context.getString(R.string.hs_beacon_get_in_touch)

    fun title(): String = context.getString(R.string.hs_beacon_title)
}
