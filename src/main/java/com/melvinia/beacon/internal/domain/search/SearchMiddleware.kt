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
  private val repository: ArticleSearchRepository,
  private val tracker: AnalyticsTracker,
  private val uiContext: CoroutineContext = Dispatchers.Main,
  private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseStore() {
  /**
   * Actions other than these two fall through the when and leave state unchanged.
   */
  override fun dispatch(action: StoreAction, previousState: ViewState) {
    when (action) {
      is SearchAction.SearchQueryAction -> search(action.query)
      is SearchAction.LoadMoreAction -> loadPage(action.query, action.page)
    }
  }

  private fun search(query: String) {
    // Coroutine runs on uiContext so every updateState call happens there; only the search request
    // moves to ioContext.
    GlobalScope.launch(uiContext) {
      try {
        // Clears earlier results before the request, so a failed or empty search never leaves old
        // items visible.
        updateState(ViewState.EmptyState)

        val response =
          withContext(ioContext) {
            repository.searchArticles(query)
          }
        // Reached only after searchArticles returns, so a search that throws is never tracked.
        tracker.track(
          TimelineEvent.Search(query = query)
        )
        val showGuidedExplorer = repository.loadConfig().messagingEnabled
        if (response.items.isEmpty()) {
          updateState(SearchState.SearchEmpty(showGuidedExplorer))
        } else {
          updateState(SearchState.SearchResultsLoaded(response.items, response.paging.hasMore(), showGuidedExplorer))
        }
      } catch (exception: Exception) {
        updateState(ViewState.Failure(exception))
      }
    }
  }

  private fun loadPage(
    query: String,
    page: Int
  ) {
    GlobalScope.launch(uiContext) {
      try {
        updateState(ViewState.EmptyViewState)
        // hasMore from this page's paging tells the view whether another page can be requested.
        val pageLoaded = withContext(ioContext) { repository.loadArticlesPage(query, page) }
        updateState(SearchState.PageLoaded(pageLoaded.items, pageLoaded.paging.hasMore()))
      } catch (exception: Exception) {
        updateState(ViewState.ErrorState(exception))
      }
    }
  }
}
