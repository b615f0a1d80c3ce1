package com.melvinia.beacon.internal.domain.suggestions

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.core.data.ArticleSearchRepository
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.store.SuggestionsState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.model.SuggestedArticle
import timber.log.Timber

internal class SuggestionsUseCase(
    private val datastore: BeaconDatastore,
    private val repository: ArticleSearchRepository
) {

    private fun List<SuggestedArticle>.filterValidArticles(): List<SuggestedArticle> {
        val validEntries = filter { it.isValid() }
        // Keeps at most five valid entries, in order; for example, seven valid entries leave the
        // first five.
        return if (validEntries.size > 5) {
            Timber.w("You cannot suggest more than 5 articles. Leaving the first 5 on the list.")
            validEntries.subList(0, 5)
        } else {
            validEntries
        }
    }

    private suspend fun List<SuggestedArticle>.resolveArticles(): List<BeaconArticleSuggestion> {
        // The else branch yields null, which mapNotNull drops.
        return this.mapNotNull {
            when (it) {
                is SuggestedArticle.SuggestedArticleWithId -> {
                    val article = repository.fetchArticle(it.id)
                    BeaconArticleSuggestion.fromArticle(article)
                }
                is SuggestedArticle.SuggestedArticleWithUrl ->
                    BeaconArticleSuggestion.fromOverride(it)
                else -> null
            }
        }
    }

    private suspend fun fetchSuggestions(): List<BeaconArticleSuggestion> {
        val filteredArticles = datastore.suggestionArticles.filterValidArticles()
        // Falls back to popular articles when no valid suggestion remains, including when the list
        // is empty.
        return if (filteredArticles.isEmpty()) {
            repository.fetchPopularArticles()
        } else {
            filteredArticles.resolveArticles()
        }
    }

    suspend fun loadState(): ViewState {
        // Any throwable from the repository or datastore calls becomes ViewState.Failure instead
        // of propagating.
        return try {
            val config = repository.loadConfig()
            // With docs disabled, no other fetch runs.
            if (!config.docsEnabled) {
                return SuggestionsState.Disabled
            }

            val suggestions = fetchSuggestions()

            if (!config.messagingEnabled) {
                // docs only mode
                return SuggestionsState.Loaded(suggestions, false, false)
            }

            val showContactForm = config.messaging.contactForm.showGetInTouch
            val isAuthenticated = datastore.isLoggedIn()

            if (!isAuthenticated) {
                // Not logged in: previous messages are not shown.
                return SuggestionsState.Loaded(suggestions, showContactForm, false)
            }

            // Only reached when logged in; a count of zero hides previous messages.
            val showPreviousMessages = repository.unreadCount() > 0

            SuggestionsState.Loaded(suggestions, showContactForm, showPreviousMessages)
        } catch (t: Throwable) {
            ViewState.Failure(t)
        }
    }
}
