package com.melvinia.beacon.internal.domain.conversations.data

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.core.data.ArticleSearchRepository
import com.melvinia.beacon.internal.model.BeaconConversationsApi

/**
 * The customer's conversations, a page at a time, and whether the beacon takes new messages.
 */
internal class ConversationDataSource(
    private val localData: BeaconDatastore,
    private val searchRepository: ArticleSearchRepository
) {

    suspend fun loadPage(page: Int): BeaconConversationsApi = searchRepository.getConversations(page)

    fun messagingEnabled() = localData.getConfig().messagingEnabled
}
