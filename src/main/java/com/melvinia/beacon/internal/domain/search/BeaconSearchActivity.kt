/*
 * Shows help-article search. A query comes from the launching intent or the keyboard search
 * action; triggerSearch clears the list and dispatches it to the view model, and the view model's
 * states come back through SearchStateObserver into renderState. Views, the view model and the
 * scroll listener are created lazily or in onCreate, so onCreate must run before any callback
 * touches them. The scroll listener asks for further pages as the user nears the end of the list,
 * and this screen tells it when a page arrives, fails or is the last. Results and the query
 * survive recreation through the saved-instance bundle.
 */
package com.melvinia.beacon.internal.domain.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import com.melvinia.beacon.di.ScreenKey
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.setTextAndSelect
import com.melvinia.beacon.internal.store.SearchAction
import com.melvinia.beacon.internal.store.SearchState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R
import org.koin.core.qualifier.named

internal class BeaconSearchActivity : BaseBeaconActivity() {
    /**
     * Each view is looked up once, on first use, by a finder that calls findViewById; that first
     * use must come after setContentView in onCreate, or the lookup cannot find the view.
     */
    private val dataViewDelegate = lazy(DataViewFinder(this))
    private val searchViewDelegate = lazy(SearchViewFinder(this))
    private val messageFabDelegate = lazy(MessageFabFinder(this))
    private val recyclerViewDelegate =
        lazy(RecyclerViewFinder(this))

    private val dataView by dataViewDelegate
    /**
     * The current query. Empty means no search has run yet: loadSearchTermFromIntent then applies
     * the intent's term, and triggerSearch does nothing. The editor listener, the intent and state
     * restore all set it.
     */
    internal var searchQuery: String = ""
    internal val searchView by searchViewDelegate
    private val messageFab by messageFabDelegate
    private val recyclerView by recyclerViewDelegate
    /**
     * Set in onCreate once the recycler's layout manager exists; onDestroy and the render and
     * search methods all assume it is set.
     */
    private lateinit var moreItemsScrollListener: SearchScrollListener

    /**
     * Resolved on first access, in onCreate, under the search screen's qualifier; the null scope
     * makes the provider use Koin's root scope.
     */
    private val viewModelDelegate = lazy(
        BeaconViewModelProvider(
            this,
            qualifier = named(ScreenKey.SEARCH.name),
            scope = null
        )
    )

    internal val viewModel by viewModelDelegate

    /**
     * Clicks on a result go back to startArticleActivity through ArticleClickHandler.
     */
    private val resultsAdapter =
        SearchResultsAdapter(
            ArticleClickHandler(this),
            colours
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_search)
        setupActionBarWithHomeUp()
        // As a LiveData observer bound to this lifecycle, SearchStateObserver receives states only
        // while the screen is started or resumed.
        viewModel.viewState().observe(
            this,
            SearchStateObserver(
                this
            )
        )
        setupSearchView()
        setupMessageFab()

        dataView.setAdapter(resultsAdapter)
        // The cast needs the recycler's layout manager to be a LinearLayoutManager already set by
        // the layout; the listener is removed again in onDestroy.
        moreItemsScrollListener =
            SearchScrollListener(this, recyclerView.layoutManager as LinearLayoutManager)
        recyclerView.addOnScrollListener(moreItemsScrollListener)
    }

    override fun onDestroy() {
        recyclerView.removeOnScrollListener(moreItemsScrollListener)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, but the intent's term is applied only while searchQuery is still
        // empty. A query restored in onRestoreInstanceState, which runs before onResume, or one
        // set by an earlier search, stops the search from running again.
        loadSearchTermFromIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Results and query are saved so a recreated screen can show them without a new request;
        // getItems() must be an ArrayList for this cast.
        outState?.putParcelableArrayList(
            SAVE_ARTICLES_LIST,
            resultsAdapter.getItems() as ArrayList<out Parcelable>
        )
        outState?.putString(SAVE_STRING_QUERY, searchQuery)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // The restored query is what blocks the intent's term in onResume. The saved list replaces
        // whatever the adapter holds without a new request.
        savedInstanceState?.let {
            val articles =
                it.getParcelableArrayList<BeaconArticleSearch>(SAVE_ARTICLES_LIST)
            searchQuery = it.getString(SAVE_STRING_QUERY) ?: ""
            articles?.let { restored -> showResults(restored) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up uses the shared handling for secondary screens; the close item ends the flow through
        // finishWithResult.
        return when (item.itemId) {
            android.R.id.home -> {
                handleUpFromSecondary()
                true
            }
            R.id.menu_close -> {
                finishWithResult()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Example: for an intent from createIntent with "reset", the first resume fills the field,
     * sets searchQuery to "reset" and searches; later resumes see a non-empty query and do
     * nothing. A missing or empty extra leaves the screen idle.
     */
    private fun loadSearchTermFromIntent(intent: Intent) {
        if (searchQuery.isEmpty()) {
            val searchTerm = intent.getStringExtra(SEARCH_TERM)
            if (!searchTerm.isNullOrEmpty()) {
                searchView.setTextAndSelect(searchTerm)
                searchQuery = searchTerm
                triggerSearch()
            }
        }
    }

    private fun setupSearchView() {
        searchView.setOnEditorActionListener(SearchEditorActionListener(this))
    }

    private fun setupMessageFab() {
        messageFab.setOnClickListener(SearchSendMessageClickListener(this))
        messageFab.applyBeaconColor(colours)
    }

    internal fun startArticleActivity(article: BeaconArticleSearch) {
        val intent = BeaconArticleActivity.createIntent(baseContext, article)
        // Uses the screenshot request code so that onActivityResult can recognise the article
        // screen's finish result.
        startActivityForResult(intent, BaseBeaconActivity.requestCodeScreenshot)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a finish result from the article screen shows the not-found snackbar; every other
        // result goes to the base class.
        if (requestCode == BaseBeaconActivity.requestCodeScreenshot && resultCode == BaseBeaconActivity.resultCodeFinish) {
            showNotFoundSnackbar()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Maps each view-model state to a view change: first results, a further page, no results, a
     * loading-more row, a failed page, initial loading, or a failure with retry. States of any
     * other type cause no change.
     */
    fun renderState(viewState: ViewState) {
        when (viewState) {
            is SearchState.SearchResultsLoaded -> handleSearchSuccess(viewState)
            is SearchState.PageLoaded -> handlePageLoaded(viewState)
            is SearchState.SearchEmpty -> refreshSearchHeader(viewState.isMessageFabVisible())
            is ViewState.EmptyViewState -> resultsAdapter.showLoadingMore()
            is ViewState.ErrorState -> showErrorSnackbar()
            is ViewState.EmptyState -> dataView
                .showLoading()
            is ViewState.Failure -> handleFailure(viewState)
        }
    }

    /**
     * Items are appended, not swapped in; triggerSearch has already cleared the list. When the
     * page reports no more results, the listener is marked at its end before the items are added,
     * so scrolling to the bottom asks for nothing more.
     */
    private fun handleSearchSuccess(success: SearchState.SearchResultsLoaded) {
        initViews()
        if (!success.hasMore()) moreItemsScrollListener.markEndReached()
        resultsAdapter.addItems(success.results())
        recyclerView.scheduleLayoutAnimation()
        dataView.showRecycler()
        setMessageFabVisible(success.isMessageFabVisible())
    }

    /**
     * The loading row is removed before the new items are appended. Resetting the listener lets it
     * ask for the next page, and the end is marked when this page was the last.
     */
    private fun handlePageLoaded(viewState: SearchState.PageLoaded) {
        resultsAdapter.hideLoadingMore()
        moreItemsScrollListener.reset()
        if (!viewState.hasMore()) moreItemsScrollListener.markEndReached()
        resultsAdapter.addItems(viewState.results())
    }

    private fun handleFailure(failure: ViewState.Failure) {
        // The retry reruns triggerSearch with the current query; the contact button stays hidden
        // until a later state shows it.
        dataView.showError(failure, SearchRetryAction(this))
        messageFab.hide()
    }

    private fun setMessageFabVisible(messageFabVisible: Boolean) {
        if (messageFabVisible) {
            messageFab.show()
        } else {
            messageFab.hide()
        }
    }

    /**
     * With the button visible, the body is the no-results text, a space, then the sub-header,
     * which itself starts with a space, so two spaces come before the contact prefix and text.
     * Without it, the body is the no-results text followed by a single trailing space.
     */
    private fun refreshSearchHeader(isMessageFabVisible: Boolean) {
        val emptyResultSubHeader =
            if (isMessageFabVisible) {
                " ${stringResolver.noResultsContactPrefix()} ${stringResolver.noResultsContactText()}"
            } else {
                ""
            }

        val emptyResultHeader = "${stringResolver.noResultsText()} $emptyResultSubHeader"

        dataView.showMessage(
            stringResolver.noResultsTitle(),
            emptyResultHeader
        )

        setMessageFabVisible(isMessageFabVisible)
    }

    private fun showResults(articles: ArrayList<BeaconArticleSearch>) {
        // Replaces the list with the restored articles. The data view and the contact button are
        // not changed.
        resultsAdapter.clear()
        resultsAdapter.addItems(articles)
    }

    /**
     * Handles a failed further page. failedPages is raised so the listener requests the failed
     * page again; for example, after one failure, a listener report of page 4 dispatches page 3.
     * reset then lets the listener ask again.
     */
    private fun showErrorSnackbar() {
        resultsAdapter.hideLoadingMore()
        moreItemsScrollListener.failedPages++
        moreItemsScrollListener.reset()
        Snackbar.make(
            recyclerView,
            stringResolver.searchErrorMessage(),
            Snackbar.LENGTH_LONG
        )
            .show()
    }

    private fun showNotFoundSnackbar() {
        Snackbar.make(
            searchView,
            stringResolver.articleNotFoundMessage(),
            Snackbar.LENGTH_LONG
        )
            .show()
    }

    private fun clearResults() {
        resultsAdapter.clear()
    }

    /**
     * Does nothing for an empty query. Otherwise it writes the query back into the field and puts
     * the listener into loading. It also clears the failure count and the old results before
     * dispatching, and the results come back through renderState.
     */
    internal fun triggerSearch() {
        if (searchQuery.isNotEmpty()) {
            searchView.setTextAndSelect(searchQuery)

            moreItemsScrollListener.startLoading()
            moreItemsScrollListener.failedPages = 0
            clearResults()

            viewModel.dispatch(SearchAction.SearchQueryAction(searchQuery))
        }
    }

    override fun initViews() {
        // Also called from handleSearchSuccess, so the title and hint are set again each time
        // results arrive.
        title = stringResolver.searchTitle()
        searchView.hint = stringResolver.searchHint()
    }

    companion object {
        /**
         * Intent extra read by loadSearchTermFromIntent; the next two keys are only for the
         * saved-instance bundle.
         */
        const val SEARCH_TERM = "com.melvinia.beacon.SEARCH_TERM"
        const val SAVE_ARTICLES_LIST = "com.melvinia.beacon.SAVE_ARTICLES_LIST"
        const val SAVE_STRING_QUERY = "com.melvinia.beacon.SAVE_STRING_QUERY"

        fun createIntent(
            context: Context,
            query: String
        ) =
            Intent(
                context,
                BeaconSearchActivity::class.java
            ).apply {
                putExtra(
                    SEARCH_TERM,
                    query
                )
                // If a search screen already runs in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
                // screens above it rather than stacking a new one.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
    }
}
