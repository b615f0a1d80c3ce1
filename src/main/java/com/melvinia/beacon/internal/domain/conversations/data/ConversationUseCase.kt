package com.melvinia.beacon.internal.domain.conversations.data

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.extensions.isValidForEmail
import com.melvinia.beacon.internal.store.ConversationsState
import com.melvinia.beacon.internal.store.ViewState

/**
 * Takes the e-mail the customer gives to see their previous messages: a missing or invalid one is
 * refused as the list screen shows it; a valid one is kept and the first page loaded.
 */
internal class ConversationUseCase(
    private val datastore: BeaconDatastore,
    private val repository: ConversationRepository
) {

    suspend fun setEmail(email: String): ViewState {
        val trimmed = email.trim()
        return when {
            trimmed.isEmpty() -> ConversationsState.ConversationsUnavailableState
            !trimmed.isValidForEmail() -> ConversationsState.ConversationsNoNetworkState
            else -> {
                datastore.email = trimmed
                repository.loadFirstPage()
            }
        }
    }
}
