package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconArticle

sealed class ArticleAction : StoreAction {

    data class LoadArticle(val articleId: String) : ArticleAction()

    /** Loads the article whose id values holds under key. */
    data class RestoreOrLoad(val values: Map<String, String?>?, val key: String) : ArticleAction()

    /** The top article card was closed. */
    object RemoveLast : ArticleAction()
}

sealed interface ArticleState : ViewState {

    /** The open articles, the last one on top. */
    data class ArticlesLoaded(val articles: List<BeaconArticle>) : ArticleState

    class ArticleNotFound : ArticleState

    class ArticleError(error: Throwable) : ViewState.Failure(error), ArticleState

    data class ArticleMissing(val key: String) : ArticleState
}
