/*
 * Shows the user's conversation previews in a paged, pull-to-refresh list and opens a conversation
 * when one is tapped. A view model emits ViewState objects, and onStateChanged routes each one to
 * a show method that toggles the data view, email prompt, refresh spinner and message button. User
 * input travels the other way as actions dispatched to the view model: first-page loads, next-page
 * loads from the endless scroll listener, and whatever the email prompt emits. onCreate must run
 * setupViews before any load or state change, because the scroll listener is created there.
 */
package com.melvinia.beacon.internal.domain.conversations

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import com.melvinia.beacon.di.ScreenKey
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.common.recycler.EndlessScrollListener
import com.melvinia.beacon.internal.common.widget.BeaconDataView
import com.melvinia.beacon.internal.common.widget.BeaconEmailPromptView
import com.melvinia.beacon.internal.common.widget.refreshlayout.DelegatedSwipeRefreshLayout
import com.melvinia.beacon.internal.domain.conversation.BeaconConversationActivity
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConversationActions
import com.melvinia.beacon.internal.store.ConversationsState.ConversationsEmptyState
import com.melvinia.beacon.internal.store.ConversationsState.ConversationsFilteredState
import com.melvinia.beacon.internal.store.ConversationsState.ConversationsLoadedState
import com.melvinia.beacon.internal.store.ConversationsState.ConversationsMoreLoadedState
import com.melvinia.beacon.internal.store.ConversationsState.ConversationsNoNetworkState
import com.melvinia.beacon.internal.store.ConversationsState.ConversationsUnavailableState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.internal.store.ViewState.EmptyState
import com.melvinia.beacon.internal.store.ViewState.EmptyViewState
import com.melvinia.beacon.internal.store.ViewState.ErrorState
import com.melvinia.beacon.internal.store.ViewState.Failure
import com.melvinia.beacon.ui.R
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named

internal class BeaconConversationsActivity : BaseBeaconActivity() {

    /**
     * Resolved through Koin with the CONVERSATIONS screen qualifier on first access, which is
     * observeViewModel during onCreate.
     */
    private val viewModel: BeaconViewModel by lazy {
        getViewModel<BeaconViewModel>(named(ScreenKey.CONVERSATIONS.name))
    }

    /**
     * These views are looked up lazily, so the first access must come after setContentView; before
     * that findViewById finds nothing and the cast throws.
     */
    val dataView: BeaconDataView by lazy {
        findViewById(R.id.beacon_data_view) as BeaconDataView
    }

    private val emailPrompt: BeaconEmailPromptView by lazy {
        findViewById(R.id.beacon_email_prompt) as BeaconEmailPromptView
    }

    private val refreshLayout: DelegatedSwipeRefreshLayout by lazy {
        findViewById(R.id.conversation_refresh_layout) as DelegatedSwipeRefreshLayout
    }

    private val recyclerView: RecyclerView by lazy {
        findViewById(R.id.beacon_data_recycler_view) as RecyclerView
    }

    private val messageFab: FloatingActionButton by lazy {
        findViewById(R.id.get_in_touch) as FloatingActionButton
    }

    /**
     * Assigned only in setupViews, so loadConversations, showLoadMoreError and
     * showMoreConversations throw UninitializedPropertyAccessException if they run first.
     */
    private lateinit var moreItemsScrollListener: EndlessScrollListener

    /**
     * Built on first use with a tap callback that opens the tapped preview, plus the screen's
     * colours and strings.
     */
    private val conversationsAdapter: ConversationsAdapter by lazy {
        ConversationsAdapter(
            { openConversation(it) },
            colours,
            stringResolver
        )
    }

    /**
     * Switches to the email-prompt layout before flagging the error, so the message lands on a
     * prompt that is already visible.
     */
    private fun showInvalidEmailError() {
        showEmptyState()
        emailPrompt.showInvalidEmailError()
    }

    private fun showLoadMoreProgress() {
        conversationsAdapter.showLoadingMore()
    }

    /**
     * Removes the adapter's loading row so a failed page leaves no spinner at the bottom of the
     * list.
     */
    private fun showLoadMoreError() {
        with(conversationsAdapter) {
            hideLoadingMore()
        }
        // reset lets the listener fire again, so scrolling after a failed page load retries
        // it.
        moreItemsScrollListener.reset()
        Snackbar.make(recyclerView, getString(R.string.hs_beacon_error_loading_more), Snackbar.LENGTH_LONG).show()
    }

    private fun showMissingEmailError() {
        showEmptyState()
        emailPrompt.showMissingEmailError()
    }

    private fun observeViewModel() {
        // Null emissions are dropped, and because the observer is tied to this activity's
        // lifecycle, updates stop once the activity is destroyed.
        viewModel.viewState().observe(this, Observer {
            it?.let {
                onStateChanged(it)
            }
        })
        // Whatever action the email prompt produces is passed to the view model unchanged.
        emailPrompt.setListener {
            viewModel.dispatch(it)
        }
    }

    private fun checkSendMessageRoot() {
        // Only startAsRoot sets this extra; otherwise it defaults to false and up navigation stays
        // enabled.
        val isRoot = intent.getBooleanExtra("com.melvinia.beacon.uiSEND_MESSAGE_ACTIVITY_IS_ROOT_KEY", false)
        if (isRoot) {
            disableHomeNavigation()
        }
    }

    /**
     * Clears the list and puts the scroll listener into its loading state before asking for page
     * one, so the first page replaces old rows instead of following them.
     */
    fun loadConversations() {
        conversationsAdapter.clear()
        moreItemsScrollListener.startLoading()
        viewModel.dispatch(ConversationActions.LoadFirstPageAction)
    }

    private fun showLoading() {
        // During a pull-to-refresh the swipe spinner already shows progress, so the data view's
        // own loading indicator is skipped.
        if (refreshLayout.isRefreshing.not()) {
            dataView.showLoading()
        }
        emailPrompt.hide()
    }

    private fun openConversation(preview: BeaconConversationPreview) {
        BeaconConversationActivity.start(
            this,
            preview
        )
    }

    private fun showFailure(state: Failure) {
        refreshLayout.setRefreshing(false)
        emailPrompt.hideKeyboard()
        emailPrompt.hide()
        // The retry action on the error view calls loadConversations, which restarts from the
        // first page.
        dataView.showError(state) {
            loadConversations()
        }
        messageFab.hide()
    }

    /**
     * The adapter is cleared again here, so the loaded state always replaces the list wholesale,
     * even if rows arrived after loadConversations cleared it.
     */
    private fun showConversationsLoaded(state: ConversationsLoadedState) {
        initViews()

        refreshLayout.setRefreshing(false)
        emailPrompt.hide()

        dataView.recyclerView.show()
        conversationsAdapter.clear()
        // With no further pages, the listener is told the end is reached, so scrolling to the
        // bottom stops requesting more.
        if (!state.hasMorePages()) {
            moreItemsScrollListener.markEndReached()
        }
        val dimen = dataView.recyclerView.resources.getDimensionPixelSize(R.dimen.hs_beacon_material_spacing_big)
        // Applies the big material spacing as padding on all four sides of the list.
        dataView.recyclerView.setPadding(dimen, dimen, dimen, dimen)
        conversationsAdapter.addItems(state.conversations())
        dataView.showRecycler()
        recyclerView.scheduleLayoutAnimation()

        setMessageFabHidden(state.hideMessageFab())
    }

    private fun showFilteredConversations(state: ConversationsFilteredState) {
        // A filtered result shows the empty-conversations title and text in place of the list, but
        // the message button still follows the state.
        dataView.showMessage(stringResolver.emptyConversationsTitle(), stringResolver.emptyConversationsText())
        setMessageFabHidden(state.hideMessageFab())
    }

    private fun showMoreConversations(state: ConversationsMoreLoadedState) {
        with(conversationsAdapter) {
            hideLoadingMore()
        }
        // Resets the listener after the page arrives, then marks the end if this was the last
        // page. New rows are appended, not swapped in.
        moreItemsScrollListener.reset()
        if (state.hasMorePages().not()) {
            moreItemsScrollListener.markEndReached()
        }

        conversationsAdapter.addItems(state.conversations())
    }

    private fun setMessageFabHidden(hidden: Boolean) {
        if (hidden) messageFab.hide() else messageFab.show()
    }

    private fun showEmptyState() {
        emailPrompt.show()
        dataView.hide()
    }

    private fun setupViews() {
        refreshLayout.run {
            // The refresh listener and child scroll checker both receive this activity, and the
            // swipe spinner uses the primary colour.
            setOnRefreshListener(ConversationsRefreshListener(this@BeaconConversationsActivity))
            setViewDelegate(ConversationsChildScrollChecker(this@BeaconConversationsActivity))
            setColorSchemeColors(primaryColor)
        }

        dataView.setAdapter(conversationsAdapter)

        // The cast requires the recycler's layout manager to be a LinearLayoutManager; any other
        // kind throws ClassCastException here.
        moreItemsScrollListener = object : EndlessScrollListener(
            recyclerView.layoutManager as LinearLayoutManager
        ) {
            override fun onLoadMore(
                page: Int,
                totalItemsCount: Int,
                view: RecyclerView
            ) {
                // The page number from the listener is forwarded as is; totalItemsCount and view
                // are not used.
                viewModel.dispatch(ConversationActions.LoadNextPageAction(page))
            }
        }

        recyclerView.addOnScrollListener(moreItemsScrollListener)
        messageFab.run {
            setOnClickListener(NewMessageClickListener(this@BeaconConversationsActivity))
            applyBeaconColor(colours)
        }
    }

    fun onStateChanged(state: ViewState) {
        // Empty, Empty-view and Error states are loading, load-more progress and load-more failure
        // here. A ViewState not listed matches no branch, so nothing changes.
        when (state) {
            is ConversationsLoadedState -> showConversationsLoaded(state)
            is ConversationsFilteredState -> showFilteredConversations(state)
            is ConversationsMoreLoadedState -> showMoreConversations(state)
            is ConversationsEmptyState -> showEmptyState()
            is ConversationsUnavailableState -> showMissingEmailError()
            is ConversationsNoNetworkState -> showInvalidEmailError()
            is EmptyState -> showLoading()
            is EmptyViewState -> showLoadMoreProgress()
            is ErrorState -> showLoadMoreError()
            is Failure -> showFailure(state)
        }
    }

    override fun initViews() {
        // Called from showConversationsLoaded, so the title is set each time a first page is
        // shown.
        title = stringResolver.conversationsScreenTitle()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // A successful result from a screen started for result reloads the list
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadConversations()
        }
        // The superclass is called whatever the result, after any reload has been dispatched.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_conversations)
        setupActionBarWithHomeUp()

        // setupViews must come first because it creates the lateinit scroll listener that
        // loadConversations uses.
        setupViews()
        checkSendMessageRoot()
        observeViewModel()

        // Only a fresh launch loads page one. A recreated activity gets no new load and relies on
        // the observed view model's latest state to redraw.
        if (savedInstanceState == null) {
            loadConversations()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Detaches the listener so the recycler holds no reference to it after destruction.
        recyclerView.removeOnScrollListener(moreItemsScrollListener)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // This branch returns true straight from the function instead of yielding a value
                // to the when expression.
                handleUpFromSecondary()
                return true
            }
            R.id.menu_close -> {
                // The close item ends the screen through finishWithResult and consumes the event.
                finishWithResult()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object Launcher {
        fun startForResult(activity: Activity) {
            val intent = Intent(activity, BeaconConversationsActivity::class.java)
            activity.startActivityForResult(intent, requestCodeGallery)
        }

        fun start(context: Context) {
            val intent = Intent(context, BeaconConversationsActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Adds the root extra that checkSendMessageRoot reads to disable home navigation; start
         * and startForResult leave it unset.
         */
        fun startAsRoot(context: Context) {
            val intent = Intent(context, BeaconConversationsActivity::class.java).apply {
                putExtra(
                    "com.melvinia.beacon.uiSEND_MESSAGE_ACTIVITY_IS_ROOT_KEY",
                    true
                )
            }
            context.startActivity(intent)
        }
    }
}
