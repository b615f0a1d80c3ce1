package com.melvinia.beacon.core.data

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField

/**
 * What the screens read from the help desk: the beacon's config, its docs, the contact form's
 * fields and agents, and the customer's conversations. Pages are counted from 1.
 */
interface ArticleSearchRepository {

    suspend fun loadConfig(): BeaconConfig

    /** How many of the customer's conversations have replies not yet read. */
    suspend fun unreadCount(): Int

    suspend fun searchArticles(query: String): BeaconArticleSearchApi

    suspend fun loadArticlesPage(query: String, page: Int): BeaconArticleSearchApi

    suspend fun fetchArticle(articleId: String): BeaconArticle

    suspend fun fetchPopularArticles(): List<BeaconArticleSuggestion>

    suspend fun fetchFields(): List<BeaconCustomField>

    /** The agents shown above the contact form. */
    suspend fun fetchOptions(): List<BeaconAgent>

    suspend fun getConversations(page: Int): BeaconConversationsApi

    suspend fun getConversation(conversationId: String): BeaconConversation

    suspend fun getThreadsPage(conversationId: String, page: Int): BeaconConversationThreadsApi
}
