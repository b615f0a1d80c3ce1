package com.melvinia.beacon.internal.domain.config

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.core.data.ArticleSearchRepository
import com.melvinia.beacon.errors.ActivityLifecycleListener
import com.melvinia.beacon.internal.api.BeaconApi
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.model.BeaconScreens
import java.io.IOException

internal class ConfigLoader(
    private val datastore: BeaconDatastore,
    private val repository: ArticleSearchRepository,
    private val apiClient: BeaconApi,
    private val navHelper: ActivityLifecycleListener
) {

    suspend fun loadStartState(): ViewState {
        return try {
            val config = repository.loadConfig()
            // When attached, the load closes without updating customer identity.
            if (navHelper.isAttached()) {
                LoadState.CloseEvent
            } else {
                //Update customer identity if we have it
                if (datastore.isLoggedIn) {
                    // This runs before the screen is chosen, so a failed status fetch fails the
                    // whole load.
                    updateCustomerIdentity()
                }

                when (datastore.beaconSelectedScreen.screen) {
                    // If args is empty or its first item is not a String, this throws, and the
                    // load ends as a Failure.
                    BeaconScreens.SEARCH_SCREEN -> LoadState.SearchEvent(datastore.beaconSelectedScreen.args[0] as String)

                    BeaconScreens.CONTACT_FORM_SCREEN -> when {
                        // A disabled messaging setting wins over the docs check, so the contact
                        // form never opens without messaging.
                        config.messagingEnabled.not() -> LoadState.ErrorEvent
                        config.docsEnabled.not() -> LoadState.MessageReplyEvent
                        else -> LoadState.NewMessageEvent
                    }

                    BeaconScreens.ARTICLE_SCREEN -> LoadState.OpenArticleEvent(datastore.beaconSelectedScreen.args[0] as String)

                    BeaconScreens.DEFAULT -> when {
                        config.docsEnabled -> LoadState.SuggestionsEvent
                        else -> resolveUnreadState(config.messagingEnabled, config.messaging.chatEnabled)
                    }
                }
            }
        } catch (t: Throwable) {
            // Any Throwable is caught here, including casts and network errors.
            ViewState.Failure(t)
        }
    }

    /**
     * Fetches the customer status from the API and flags in the datastore whether
     * the customer should be identified, which is the case when the customer
     * has not been created yet.
     */
    suspend fun updateCustomerIdentity() {
        val status = apiClient.fetchCustomerStatus(datastore.getBeaconUser())
        datastore.shouldIdentifyCustomer = status == BeaconCustomerStatus.NOT_CREATED
    }

    @Throws(IOException::class)
    private suspend fun resolveUnreadState(messagingEnabled: Boolean, chatEnabled: Boolean): LoadState {
        return when {
            messagingEnabled.not() -> LoadState.ErrorEvent
            // Logged-out users never trigger the unread count request and go straight to a new
            // message.
            datastore.isLoggedIn.not() -> if (chatEnabled) LoadState.MessageReplyEvent else LoadState.MessageDraftEvent
            repository.unreadCount() > 0 -> LoadState.ConversationsEvent
            else -> if (chatEnabled) LoadState.MessageReplyEvent else LoadState.MessageDraftEvent
        }
    }
}
