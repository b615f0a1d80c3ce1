/*
 * Shows one conversation's message threads in a reversed, paged list and lets the user reply or
 * open attachments. Setup wires the pull-to-refresh layout, the list and its endless-scroll
 * listener, then subscribes to the view model's ViewState stream, and render routes each state to
 * a handler that updates the adapter, the paging listener and the reply button. User actions flow
 * the other way as dispatched actions that load the conversation, load a page or download an
 * attachment. The conversation id is read from the launching intent's extra, and isLoadingMore
 * together with the adapter's contents decides whether onResume starts a fresh load.
 */
package com.melvinia.beacon.internal.domain.conversation

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.melvinia.beacon.di.ScreenKey
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.common.recycler.EndlessScrollListener
import com.melvinia.beacon.internal.common.widget.BeaconDataView
import com.melvinia.beacon.internal.common.widget.decoration.HideLastDividerDecoration
import com.melvinia.beacon.internal.common.widget.refreshlayout.DelegatedSwipeRefreshLayout
import com.melvinia.beacon.internal.core.model.BeaconNotification
import com.melvinia.beacon.internal.domain.conversation.reply.BeaconComposeReplyActivity
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.applyBeaconTextColour
import com.melvinia.beacon.internal.extensions.finishWithResult
import com.melvinia.beacon.internal.extensions.getIntentStringExtra
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.openFile
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconAttachment
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.internal.model.BeaconThreadUI
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConversationActions
import com.melvinia.beacon.internal.store.ConversationState
import com.melvinia.beacon.internal.store.DownloadAction
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import java.io.File

internal class BeaconConversationActivity : BaseBeaconActivity() {

    companion object {
        /**
         * Builds the intent used from a notification. FLAG_ACTIVITY_CLEAR_TOP brings an existing
         * instance of this activity in the task forward and closes the activities above it,
         * instead of stacking another copy.
         */
        fun createIntent(context: Context, notification: BeaconNotification): Intent {
            val intent = Intent(context, BeaconConversationActivity::class.java)
            intent.apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("com.melvinia.beacon.EXTRA_MESSAGE", notification.conversationId)
            }
            return intent
        }

        /**
         * Launches with request code 100, so the caller receives this screen's result.
         * onBackPressed and a sent reply both report RESULT_OK.
         */
        fun start(context: Activity, message: BeaconConversationPreview) {
            val dest = Intent(context, BeaconConversationActivity::class.java).apply {
                putExtra("com.melvinia.beacon.EXTRA_MESSAGE", message.id)
            }

            context.startActivityForResult(dest, 100)
        }
    }

    private val viewModel: BeaconViewModel by viewModel(named(ScreenKey.CONVERSATION.name))
    val dataView by lazy { findViewById<BeaconDataView>(R.id.beacon_data_view) }
    private val refreshLayout: DelegatedSwipeRefreshLayout by lazy(RefreshLayoutLookup(this))
    private val openReplyButton: Button by lazy(ReplyButtonLookup(this))
    private val conversationTitle by lazy { findViewById<TextView>(R.id.conversation_title) }
    private val recyclerView by lazy(DataRecyclerViewLookup(this))
    /**
     * The adapter's attachment callback dispatches a download into the app cache directory, using
     * the conversation id that the adapter passes back.
     */
    private val conversationAdapter: ConversationThreadAdapter by lazy {
        ConversationThreadAdapter(
            getConversationId(),
            { attachment: BeaconAttachment, conversationId: String ->
                viewModel.dispatch(DownloadAction.DownloadAttachmentAction(conversationId, attachment, applicationContext.cacheDir))
            },
            colours,
            stringResolver
        )
    }

    /**
     * True from fetchConversation until a loaded or error state arrives. loadIfEmpty reads it, so
     * an onResume during a running load does not dispatch a second one.
     */
    private var isLoadingMore = false

    /**
     * Assigned in setupRecyclerView during onCreate. The paging handlers all use it, so reading it
     * before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var moreItemsScrollListener: EndlessScrollListener

    /**
     * Every action and the reply screen use this id, and it is read from the intent extra on each
     * call.
     */
    private fun getConversationId() = getIntentStringExtra("com.melvinia.beacon.EXTRA_MESSAGE")

    fun stringsOf() = stringResolver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before anything reads the lazy view properties, because they
        // resolve their views from it.
        setContentView(R.layout.hs_beacon_activity_conversation)

        setupRecyclerView()
        setupClickListeners()

        // Subscribing comes last so that the adapter, the paging listener and the reply button
        // exist before render can run.
        observeState()
    }

    private fun setupRecyclerView() {
        refreshLayout.apply {
            setOnRefreshListener(ConversationRefreshListener(this@BeaconConversationActivity))
            // A pull only refreshes once the content can't scroll any further up
            setViewDelegate(ConversationChildScrollChecker(this@BeaconConversationActivity))
        }

        dataView.setAdapter(conversationAdapter)

        recyclerView.apply {
            recyclerView.addItemDecoration(HideLastDividerDecoration(context))

            isClickable = false
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            // Precondition: the list's layout manager is a LinearLayoutManager, which both the
            // paging listener and the reversal below rely on.
            val linearLayoutManager = (recyclerView.layoutManager as LinearLayoutManager)

            moreItemsScrollListener = object : EndlessScrollListener(linearLayoutManager) {
                // Each page number the listener reports is forwarded as a LoadPageAction, and the
                // result is handled by the ThreadsPageState branch of render.
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    loadPage(page)
                }
            }
            addOnScrollListener(moreItemsScrollListener)

            (recyclerView.layoutManager as LinearLayoutManager).apply {
                // With reverseLayout, position 0 sits at the bottom edge and later positions
                // appear above it, so more pages load while scrolling up. stackFromEnd keeps a
                // short list anchored to the bottom.
                stackFromEnd = true
                reverseLayout = true
            }
            recyclerView.layoutAnimation = null
        }

        refreshLayout.setColorSchemeColors(primaryColor)
    }

    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.conversationCloseImage).setOnClickListener(FinishConversationClickListener(this))
        openReplyButton.setOnClickListener(ConversationClickListener(this))
    }

    private fun observeState() {
        viewModel.viewState().observe(this, ConversationStateObserver<ViewState>(this))
    }

    fun render(state: ViewState) {
        // Attachment states form a chain: a ready attachment triggers a download dispatch, and the
        // resulting file state opens the file.
        when (state) {
            is ConversationState.ConversationLoadedState -> renderState(state)
            is ConversationState.ThreadsPageState -> renderState(state)
            is ConversationState.ConversationErrorState -> renderError(state)
            is AttachmentState.AttachmentOpenedState -> showAttachmentOpened(state)
            is AttachmentState.AttachmentReadyState -> downloadAttachment(state)
            is AttachmentState.AttachmentFileState -> openAttachment(state.file)
            is AttachmentState.AttachmentErrorState ->
                Snackbar.make(dataView, state.throwable.localizedMessage, Snackbar.LENGTH_LONG).show()
            is ViewState.EmptyState -> showLoadingState()
            is ViewState.EmptyViewState -> showLoadingMore()
            is ViewState.ErrorState -> showErrorState()
        }
    }

    private fun downloadAttachment(state: AttachmentState.AttachmentReadyState) {
        // Dispatches the download again with the intent's conversation id. Its file is handled by
        // the AttachmentFileState branch.
        viewModel.dispatch(DownloadAction.DownloadAttachmentAction(getConversationId(), state.attachment, applicationContext.cacheDir))
    }

    /**
     * Page results are appended to what is already shown. reset lets the listener request
     * the next page, and once hasMore is false, scrolling stops requesting pages.
     */
    private fun renderState(state: ConversationState.ThreadsPageState) {
        conversationAdapter.hideLoadingMore()
        moreItemsScrollListener.reset()

        // Disabling happens after reset, so the final page cannot re-enable paging.
        if (!state.hasMoreEntries) {
            moreItemsScrollListener.markEndReached()
        }

        conversationAdapter.addItems(state.threads)
    }

    private fun renderError(state: ConversationState.ConversationErrorState) {
        // Clearing both flags lets the next onResume retry through loadIfEmpty, because
        // fetchConversation has already emptied the adapter.
        refreshLayout.isRefreshing = false
        isLoadingMore = false
        dataView.showError(state, ReloadConversationAction(this))
        dataView.hideKeyboard()
        // The reply button stays hidden until a later loaded state calls setReplyButtonState.
        openReplyButton.hide()
    }

    private fun showErrorState() {
        // Unlike renderError, a failed page leaves the shown threads in place. It only drops the
        // loading-more row and resets the listener.
        conversationAdapter.hideLoadingMore()
        moreItemsScrollListener.reset()
        Snackbar.make(recyclerView, stringResolver.errorMessage(), Snackbar.LENGTH_LONG).show()
    }

    private fun showLoadingMore() {
        conversationAdapter.showLoadingMore()
    }

    private fun showThreads(list: List<BeaconThreadUI>) {
        // Used for restored state. It replaces the list rather than appending to it, so threads
        // that are already shown are not duplicated.
        conversationAdapter.clear()
        conversationAdapter.addItems(list)
    }

    private fun showAttachmentOpened(state: AttachmentState.AttachmentOpenedState) {
        val title = stringResolver.openingAttachmentMessage(state.attachment.filename)
        Snackbar.make(recyclerView, title, Snackbar.LENGTH_LONG).show()
    }

    private fun openAttachment(file: File) {
        // openFile receives this lambda and decides when to invoke it. When it does, the user sees
        // the could-not-open message.
        openFile(file) {
            Snackbar.make(dataView, stringResolver.couldNotOpenAttachmentMessage(), Snackbar.LENGTH_LONG).show()
        }
    }

    private fun renderState(state: ConversationState.ConversationLoadedState) {
        // initViews sets the default reply label, and setReplyButtonState at the end overrides it
        // when a draft exists.
        initViews()
        isLoadingMore = false
        refreshLayout.isRefreshing = false

        conversationTitle.text = state.conversationUI.conversationTitle

        if (!state.conversationUI.hasMoreEntries) {
            moreItemsScrollListener.markEndReached()
        }
        // Items are appended, not replaced. fetchConversation clears the adapter before
        // dispatching the load, so a full reload shows each thread once.
        conversationAdapter.addItems(state.conversationUI.threads)
        dataView.showRecycler()
        // Scrolling to position 0 shows the item at the bottom edge of the reversed list. The
        // scroll is skipped when the list is empty.
        if (conversationAdapter.itemCount > 0) {
            recyclerView.scrollToPosition(0)
        }
        setReplyButtonState(state.conversationUI.hasExistingDraft)
    }

    override fun initViews() {
        openReplyButton.text = stringResolver.replyButtonLabel()
    }

    private fun showLoadingState() {
        // While the pull-to-refresh spinner is running, the full-screen loading view is not shown
        // as well.
        if (!refreshLayout.isRefreshing) {
            dataView.showLoading()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.apply {
            // Saves the shown threads so that onRestoreInstanceState can redraw them without a new
            // load.
            putParcelableArrayList("com.melvinia.beacon.SAVE_CONVERSATION", conversationAdapter.getItems() as ArrayList<out Parcelable>)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // onRestoreInstanceState runs before onResume. Restored threads therefore make the adapter
        // non-empty, and the fetch is skipped.
        loadIfEmpty()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState?.apply {
            val threads = getParcelableArrayList<BeaconThreadUI>("com.melvinia.beacon.SAVE_CONVERSATION")
            threads?.let { showThreads(it) }
        }
    }

    private fun loadIfEmpty() {
        // Example: an empty adapter with isLoadingMore false gives canLoad true and a fetch. A
        // second onResume before a state arrives sees isLoadingMore true and does nothing.
        val canLoad = conversationAdapter.getItems().isEmpty() && !isLoadingMore
        if (canLoad) {
            fetchConversation()
        }
    }

    fun openComposeReply() {
        BeaconComposeReplyActivity.start(this, getConversationId())

        // The transition override follows the start call so that it applies to that launch.
        overridePendingTransition(R.anim.hs_beacon_slide_in_up, R.anim.hs_beacon_slide_out_up)
    }

    private fun setReplyButtonState(hasDraft: Boolean) {
        if (hasDraft) {
            openReplyButton.text = stringResolver.continueWritingLabel()
            openReplyButton.setTextColor(ContextCompat.getColor(baseContext, R.color.hs_beacon_conversation_continue_writing_text_color))
            openReplyButton.setBackgroundResource(R.drawable.hs_beacon_continue_writing_bg)
        } else {
            openReplyButton.text = stringResolver.replyButtonLabel()
            openReplyButton.setBackgroundResource(R.drawable.hs_beacon_button_default)
            openReplyButton.applyBeaconColor(colours)
            openReplyButton.applyBeaconTextColour(colours)
        }
        openReplyButton.show()
    }

    private fun loadPage(page: Int) {
        viewModel.dispatch(ConversationActions.LoadPageAction(getConversationId(), page))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Order matters. A compose-screen request code with Activity.RESULT_OK counts as a sent
        // reply first. Any other accepted code only restyles the button: getResultOk means a draft
        // exists, and getResultCanceled gives hasDraft false and the default label and colours.
        when {
            isReplySaved(requestCode, resultCode) -> onReplySent()
            isComposeReplyResult(requestCode, resultCode) -> {
                val hasDraft = resultCode == BeaconComposeReplyActivity.getResultOk()
                setReplyButtonState(hasDraft)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun finishWithReplyResult() {
        // Marks this screen's result as OK for its launcher, then reloads the whole conversation.
        setResult(Activity.RESULT_OK)
        fetchConversation()
    }

    fun fetchConversation() {
        // Sets the guard and puts the listener into its loading state before emptying the adapter
        // and dispatching. The outcome is rendered by renderState or renderError.
        isLoadingMore = true
        moreItemsScrollListener.startLoading()
        conversationAdapter.clear()
        viewModel.dispatch(ConversationActions.LoadConversationAction(getConversationId()))
    }

    private fun onReplySent() {
        Snackbar.make(dataView, stringResolver.replySentMessage(), Snackbar.LENGTH_LONG).show()
        finishWithReplyResult()
    }

    private fun isComposeReplyResult(requestCode: Int, resultCode: Int): Boolean {
        return requestCode == BeaconComposeReplyActivity.getRequestCode() && (resultCode == BeaconComposeReplyActivity.getResultOk() || resultCode == BeaconComposeReplyActivity.getResultCanceled())
    }

    private fun isReplySaved(requestCode: Int, resultCode: Int) =
        requestCode == BeaconComposeReplyActivity.getRequestCode() && resultCode == Activity.RESULT_OK

    /**
     * Back always finishes with RESULT_OK, whether or not a reply was sent.
     */
    override fun onBackPressed() = finishWithResult(Activity.RESULT_OK)
}
