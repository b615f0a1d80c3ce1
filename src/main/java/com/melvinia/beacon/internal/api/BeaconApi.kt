/*
 * Declares the help desk calls that ApiArticleSearchRepository and the screens make. All calls but
 * downloadAttachment suspend; that one reports through an ApiCallback instead of returning. Some
 * calls have a nullable result. ApiArticleSearchRepository turns a null config, article or
 * conversation into an IllegalStateException, and a null page into an empty one.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.FormFieldValues
import com.melvinia.beacon.model.BeaconUser
import okhttp3.MultipartBody

/**
 * The help desk's API. All calls but one suspend; call them from Kotlin coroutines.
 */
interface BeaconApi {

    /**
     * The callback hears onStart, then either onResponse with the body or onFailure.
     */
    fun downloadAttachment(conversationId: String, attachmentId: String, callback: ApiCallback)

    suspend fun fetchConfig(): BeaconConfig?

    suspend fun fetchSuggestions(): List<BeaconArticleSuggestion>

    /**
     * Pages count from 1; the repository's searchArticles asks for page 1, and later pages come as
     * the list's EndlessScrollListener asks for them.
     */
    suspend fun searchArticles(query: String?, page: Int): BeaconArticleSearchApi?

    suspend fun fetchArticle(articleId: String): BeaconArticle?

    suspend fun fetchCustomerStatus(user: BeaconUser): BeaconCustomerStatus?

    suspend fun fetchAgents(): List<BeaconAgent>

    suspend fun sendMessage(
        formValues: FormFieldValues,
        customFields: List<BeaconCustomFieldValue>?,
        timelineEvents: List<TimelineEvent>?
    ): String

    /**
     * The repository reads a null count as 0 unread.
     */
    suspend fun fetchUnreadCount(): Int?

    suspend fun fetchCustomFields(): List<BeaconCustomField>

    /**
     * Paged like searchArticles; a null page shows as an empty BeaconConversationsApi.
     */
    suspend fun getConversations(page: Int): BeaconConversationsApi?

    suspend fun fetchConversation(conversationId: String): BeaconConversation?

    suspend fun fetchThreads(conversationId: String, page: Int): BeaconConversationThreadsApi?

    suspend fun subscribeToConversation(conversationId: String): Boolean

    suspend fun registerPushToken(token: String): Boolean

    suspend fun uploadAttachment(attachment: Attachment, part: MultipartBody.Part): String

    suspend fun sendReply(conversationId: String, message: String, tags: List<String>)
}
