/*
 * Turns search actions into view states: reduce sends a new query to search and a load-more
 * request to loadPage, and each launches a coroutine that posts a placeholder state, fetches on
 * ioContext, then posts a result or error state. A new search also records an analytics event and
 * reads the repository config, whose messagingEnabled flag goes into both its empty and its loaded
 * state. Each request runs in its own GlobalScope coroutine, so overlapping requests each post
 * their own states.
 */
package com.melvinia.beacon.internal.domain.search

import com.melvinia.beacon.core.services.analytics.AnalyticsTracker
import com.melvinia.beacon.core.data.ArticleSearchRepository
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.BaseStore
import com.melvinia.beacon.internal.store.SearchAction
import com.melvinia.beacon.internal.store.SearchState
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SearchMiddleware(
  val repository: ArticleSearchRepository,
  private val tracker: AnalyticsTracker,
  private val uiContext: CoroutineContext = Dispatchers.Main,
  private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseStore() {
  override fun reduce(action: StoreAction, previousState: ViewState) {
    // Used as a statement with no else branch, so any other action is ignored and previousState is
    // not read.
    when (action) {
      is SearchAction.SearchQueryAction -> search(action.query)
      is SearchAction.LoadMoreAction -> loadPage(action.query, action.page)
    }
  }

  private fun search(query: String) {
    // Coroutine runs on uiContext so every setState call happens there; only the search request
    // moves to ioContext.
    GlobalScope.launch(uiContext) {
      try {
        // Posted before the request, so the view leaves its previous results while the search
        // runs.
        setState(ViewState.EmptyState)

        val response =
          withContext(ioContext) {
            searchCoroutine(query)
          }
        // Reached only after the search returns, so a search that throws is never tracked.
        tracker.track(
          TimelineEvent.Search(query = query)
        )
        // Read after tracking and outside the ioContext block; a failure here also ends in the
        // Failure state.
        val showGuidedExplorer = repository.loadConfig().messagingEnabled
        // Zero items picks SearchEmpty; otherwise the items go out with whether paging reports
        // more pages.
        if (response.items.isEmpty()) {
          setState(SearchState.SearchEmpty(showGuidedExplorer))
        } else {
          setState(SearchState.SearchResultsLoaded(response.items, response.paging.hasMore(), showGuidedExplorer))
        }
      } catch (exception: Exception) {
        // Catches any Exception from the request, tracking or config read.
        setState(ViewState.Failure(exception))
      }
    }
  }

  private fun loadPage(
    query: String,
    page: Int
  ) {
    GlobalScope.launch(uiContext) {
      try {
        // This path posts EmptyViewState, not the EmptyState used by a new search.
        setState(ViewState.EmptyViewState)
        val pageLoaded = withContext(ioContext) { repository.loadArticlesPage(query, page) }
        // Carries only this page's items plus the paging flag, not the full list so far.
        setState(SearchState.PageLoaded(pageLoaded.items, pageLoaded.paging.hasMore()))
      } catch (exception: Exception) {
        setState(ViewState.ErrorState(exception))
      }
    }
  }
}
