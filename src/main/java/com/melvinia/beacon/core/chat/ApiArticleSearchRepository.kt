package com.melvinia.beacon.core.chat

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.core.data.ArticleSearchRepository
import com.melvinia.beacon.internal.api.BeaconApi
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi

/**
 * The help desk as the screens read it, through the API client. The config it loads is kept in
 * the datastore, where the colours and labels are read from. An answer without a body fails where
 * one item is asked for, and is an empty page where a list is.
 */
internal class ApiArticleSearchRepository(
    private val api: BeaconApi,
    private val datastore: BeaconDatastore,
    @Suppress("UNUSED_PARAMETER") colours: BeaconColours,
    @Suppress("UNUSED_PARAMETER") strings: BeaconStringResolver
) : ArticleSearchRepository {

    override suspend fun loadConfig(): BeaconConfig {
        val config = api.fetchConfig() ?: throw IllegalStateException("The help desk sent no config")
        datastore.setConfig(config)
        return config
    }

    override suspend fun unreadCount() = api.fetchUnreadCount() ?: 0

    override suspend fun searchArticles(query: String) = loadArticlesPage(query, 1)

    override suspend fun loadArticlesPage(query: String, page: Int) =
        api.searchArticles(query, page) ?: BeaconArticleSearchApi()

    override suspend fun fetchArticle(articleId: String) =
        api.fetchArticle(articleId) ?: throw IllegalStateException("The help desk sent no article $articleId")

    override suspend fun fetchPopularArticles() = api.fetchSuggestions()

    override suspend fun fetchFields() = api.fetchCustomFields()

    override suspend fun fetchOptions() = api.fetchAgents()

    override suspend fun getConversations(page: Int) = api.getConversations(page) ?: BeaconConversationsApi()

    override suspend fun getConversation(conversationId: String) =
        api.fetchConversation(conversationId) ?: throw IllegalStateException("The help desk sent no conversation $conversationId")

    override suspend fun getThreadsPage(conversationId: String, page: Int) =
        api.fetchThreads(conversationId, page) ?: BeaconConversationThreadsApi()
}
