/*
 * Turns store actions into article view states, keeping every loaded article in one list.
 * LoadArticle fetches on ioContext, logs a view event, appends the article and reports the whole
 * list as loaded. RestoreOrLoad looks an article id up by key and hands it to the same load path.
 * RemoveLast drops the newest entry without setting a state.
 */
package com.melvinia.beacon.internal.domain.article

import com.melvinia.beacon.core.data.ArticleSearchRepository
import com.melvinia.beacon.core.services.analytics.AnalyticsTracker
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.extensions.is404
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.ArticleAction.LoadArticle
import com.melvinia.beacon.internal.store.ArticleAction.RemoveLast
import com.melvinia.beacon.internal.store.ArticleAction.RestoreOrLoad
import com.melvinia.beacon.internal.store.ArticleState
import com.melvinia.beacon.internal.store.BaseStore
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import kotlin.coroutines.CoroutineContext

internal class ArticleReducer(
    private val repository: ArticleSearchRepository,
    private val tracker: AnalyticsTracker,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseStore() {

    /**
     * Kept in load order. It is passed to ArticlesLoaded as the list itself, with no copy made
     * here.
     */
    private val articles = mutableListOf<BeaconArticle>()

    private fun loadArticle(action: LoadArticle) {
        GlobalScope.launch(uiContext) {
            try {
                // The empty state is set before the fetch, so the view clears while the request
                // runs.
                setState(ViewState.EmptyState)
                // Only the fetch runs on ioContext. Tracking, the append and setState resume on
                // uiContext.
                val article = withContext(ioContext) {
                    repository.fetchArticle(action.articleId)
                }
                // Tracking comes before the append, so if track throws, the article is not added
                // and an error state is set.
                tracker.track(TimelineEvent.ArticleViewed(articleTitle = article.name))
                articles.add(article)
                setState(ArticleState.ArticlesLoaded(articles))
            } catch (e: Throwable) {
                // Only an HttpException for which is404 holds maps to ArticleNotFound. Every other
                // Throwable, including one from the tracker, becomes ArticleError.
                if (e is HttpException && e.is404())
                    setState(ArticleState.ArticleNotFound())
                else
                    setState(ArticleState.ArticleError(e))
            }
        }
    }

    private fun restoreOrLoad(action: RestoreOrLoad) {
        when {
            // A null map or an absent key gives ArticleMissing. A key present with a null value
            // passes this check, but the let below is then skipped and no state is set.
            action.values == null || !action.values.containsKey(action.key) ->
                setState(ArticleState.ArticleMissing(action.key))
            else -> action.values[action.key]?.let {
                loadArticle(LoadArticle(it))
            }
        }
    }

    private fun removeLast() {
        // On an empty list lastIndex is -1, so removeAt throws.
        articles.removeAt(articles.lastIndex)
    }

    override fun reduce(action: StoreAction, previousState: ViewState) {
        // previousState is not read. Any other action resets to Idle.
        when (action) {
            is LoadArticle -> loadArticle(action)
            is RestoreOrLoad -> restoreOrLoad(action)
            is RemoveLast -> removeLast()
            else -> setState(ViewState.Idle)
        }
    }
}
