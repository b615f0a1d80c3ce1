package com.melvinia.beacon.internal.domain.article

import android.content.Context
import android.content.Intent
import android.database.DataSetObserver
import android.os.Bundle
import android.support.design.widget.Snackbar
import com.melvinia.beacon.di.ScreenKey
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.core.model.BeaconSuggestionArticle
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.ArticleAction
import com.melvinia.beacon.internal.store.ArticleState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R
import org.koin.core.qualifier.named

/**
 * Article screen: a stack of article cards, the newest on top. A related article opens as a new
 * card on top; closing the last card closes the screen. An article that cannot be found closes it
 * with resultCodeFinish.
 */
internal class BeaconArticleActivity : BaseBeaconActivity() {

    internal val viewModel by lazy(ViewModelLazyLambda(this, named(ScreenKey.ARTICLE.name), null, null))
    private val linkHandler by lazy(KoinInjectLambda(this, null, null, null))
    private val cardStack by lazy(CardStackViewLookup(this))
    private val loadingView by lazy(LoadingViewLookup(this))

    internal val cardAdapter by lazy {
        BeaconArticleAdapter(
            context = this,
            closeClick = CardDismissHandler(this),
            linkClick = UrlOpenHandler(this),
            relatedArticleClick = ArticleIdHandler(this),
            stringResolver = stringResolver,
            colours = colours
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_article)
        cardAdapter.registerDataSetObserver(CardStackObserver())
        viewModel.viewState().observe(this, StateObserver<ViewState>(this))
        // A view model kept over a configuration change still holds the open articles.
        if (viewModel.viewState().value == null) {
            val articleId = intent.getStringExtra(EXTRA_ARTICLE_ID)
            viewModel.dispatch(ArticleAction.RestoreOrLoad(articleId?.let { mapOf(EXTRA_ARTICLE_ID to it) }, EXTRA_ARTICLE_ID))
        }
    }

    override fun initViews() {
    }

    fun render(state: ViewState) {
        when (state) {
            is ViewState.EmptyState -> loadingView.show()
            is ArticleState.ArticlesLoaded -> showArticles(state.articles)
            is ArticleState.ArticleNotFound, is ArticleState.ArticleMissing -> runOnUiThread(FinishArticleRunnable(this))
            is ArticleState.ArticleError -> showError(state)
        }
    }

    fun openUrl(url: String) {
        linkHandler.openUrl(url)
    }

    fun openArticle(id: String) {
        viewModel.dispatch(ArticleAction.LoadArticle(id))
    }

    fun finishArticle() {
        finish()
    }

    /**
     * The state holds every open article, the newest last; the adapter holds those already shown,
     * the newest first, so only the ones after its count are new.
     */
    private fun showArticles(articles: List<BeaconArticle>) {
        loadingView.hide()
        articles.drop(cardAdapter.count).forEach { cardAdapter.prepend(it) }
    }

    private fun showError(state: ArticleState.ArticleError) {
        loadingView.hide()
        Snackbar.make(cardStack, stringResolver.errorMessage(state.error), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Lays the adapter's cards into the stack each time the adapter changes; position 0, added
     * last, lies on top.
     */
    private inner class CardStackObserver : DataSetObserver() {
        override fun onChanged() {
            cardStack.removeAllViews()
            for (position in cardAdapter.count - 1 downTo 0) {
                cardStack.addView(cardAdapter.getView(position, null, cardStack))
            }
        }
    }

    companion object {
        const val EXTRA_ARTICLE_ID = "com.melvinia.beacon.ARTICLE_ID"

        fun createIntent(context: Context, article: BeaconSuggestionArticle) = createIntent(context, article.id)

        fun createIntent(context: Context, article: BeaconArticleSearch) = createIntent(context, article.id)

        private fun createIntent(context: Context, articleId: String) =
            Intent(context, BeaconArticleActivity::class.java).putExtra(EXTRA_ARTICLE_ID, articleId)
    }
}
