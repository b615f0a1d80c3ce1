/*
 * Entry screen that shows a loading view, sends a config action built from its launch intent to
 * the view model, and then routes to whichever screen the resulting state names. Each navigation
 * event starts the next activity (or, for close, calls navHelper.onAttach), turns off the
 * transition animation and finishes this one, so the config screen does not stay behind it.
 * Failure states keep the screen open with an error view whose retry repeats the load. The
 * companion object builds the intents whose extras loadConfig later reads.
 */
package com.melvinia.beacon.internal.domain.config

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.melvinia.beacon.di.ScreenKey
import com.melvinia.beacon.errors.ActivityLifecycleListener
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.core.model.BeaconSuggestionArticle
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity
import com.melvinia.beacon.internal.domain.search.BeaconSearchActivity
import com.melvinia.beacon.internal.domain.suggestions.BeaconSuggestionsActivity
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConfigAction
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.R
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

internal class BeaconConfigActivity : BaseBeaconActivity() {

    /**
     * Receives this activity in returnToHost just before the activity finishes.
     */
    private val navHelper: ActivityLifecycleListener by inject()
    /**
     * View model resolved under the CONFIG screen qualifier; its view state drives onStateChanged.
     */
    private val viewModel: BeaconViewModel by viewModel(named(ScreenKey.CONFIG.name))
    /**
     * Looked up lazily because the views only exist after setContentView runs in onCreate.
     */
    private val errorView by lazy { findViewById<BeaconMessageView>(R.id.beacon_config_error_view) }
    private val loadingView by lazy { findViewById<BeaconLoadingView>(R.id.beacon_config_loading_view) }

    override fun initViews() {
        // No-op for this screen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_config)
        setupActionBar()

        // Observing with this activity as lifecycle owner stops delivery once it is destroyed;
        // null values are skipped before reaching onStateChanged.
        viewModel.viewState().observe(this, Observer { it?.let { onStateChanged(it) } })

        // Only a fresh start dispatches the load; after recreation the observer above receives the
        // current state instead of sending a second request.
        if (savedInstanceState == null) {
            loadConfig()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Close finishes the screen but still falls through to the superclass handler.
        if (item.itemId == R.id.menu_close) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Maps each navigation event to one exit path; reply and draft events both open the message
     * screen as root, and any state not listed falls into the empty branch and changes nothing.
     */
    fun onStateChanged(state: ViewState) {
        when (state) {
            is LoadState.ConversationsEvent -> openConversations()
            is LoadState.MessageReplyEvent -> openMessageDraft()
            is LoadState.MessageDraftEvent -> openMessageDraft()
            is LoadState.NewMessageEvent -> openSendMessage()
            is LoadState.SuggestionsEvent -> openSuggestions()
            is LoadState.ErrorEvent -> showError()
            is LoadState.CloseEvent -> returnToHost()
            is LoadState.OpenArticleEvent -> openArticle(state.articleId)
            is LoadState.SearchEvent -> openSearch(state.query)
            is ViewState.Failure -> showErrorState(state)
            else -> {
            }
        }
    }

    /**
     * Generic error for ErrorEvent: the message view gets no title, the activity title carries the
     * error heading and the toolbar is shown again because loadConfig hid it. Unlike
     * showErrorState, it offers no retry.
     */
    private fun showError() {
        loadingView.hide()
        errorView.showContent(
            titleText = "",
            descriptionText = stringResolver.errorMessage(),
            imageResource = R.drawable.hs_beacon_ic_config_error
        )
        title = stringResolver.errorTitle()
        toolbar?.show()
    }

    /**
     * The Failure state supplies its own details to the message view; the retry callback reruns
     * loadConfig, which shows the loading view again and dispatches a fresh action.
     */
    private fun showErrorState(state: ViewState.Failure) {
        loadingView.hide()
        errorView.showError(state) {
            loadConfig()
        }
    }

    private fun returnToHost() {
        navHelper.onAttach(this)
        // Zero resource ids disable the enter and exit animations, so the hand-off is not
        // animated; every open method below repeats this start, suppress, finish pattern.
        overridePendingTransition(0, 0)
        finish()
    }

    private fun openSendMessage() {
        BeaconSendMessageActivity.launch(this)
        overridePendingTransition(0, 0)
        finish()
    }

    private fun openMessageDraft() {
        BeaconSendMessageActivity.launchAsRoot(this)
        overridePendingTransition(0, 0)
        finish()
    }

    private fun openConversations() {
        BeaconConversationsActivity.startAsRoot(this)
        overridePendingTransition(0, 0)
        finish()
    }

    private fun openSuggestions() {
        BeaconSuggestionsActivity.start(this)
        overridePendingTransition(0, 0)
        finish()
    }

    private fun openArticle(articleId: String) {
        // Only the id is known here, so the other three article fields are passed as empty
        // strings.
        startActivity(BeaconArticleActivity.createIntent(this, BeaconSuggestionArticle(articleId, "", "", "")))
        overridePendingTransition(0, 0)
        finish()
    }

    private fun openSearch(query: String) {
        startActivity(BeaconSearchActivity.createIntent(this, query))
        overridePendingTransition(0, 0)
        finish()
    }

    private fun loadConfig() {
        loadingView.show()
        toolbar?.hide()

        // Four launch combinations map to two action types: launchWithSignatureAndScreen gives
        // SignatureAction(signature, selector), launchWithSignatureOnly gives
        // SignatureAction(signature), launchWithScreenSelector gives
        // ScreenSelectedAction(selector), and plain launch gives ScreenSelectedAction() with no
        // arguments.
        if (intent.hasExtra(BeaconActivity.KEY_SIGNATURE)) {
            val signature = intent.getStringExtra(BeaconActivity.KEY_SIGNATURE)
            val action = when (intent.hasExtra(BeaconActivity.BEACON_SCREEN_KEY)) {
                true -> ConfigAction.SignatureAction(signature, getScreenSelector())
                false -> ConfigAction.SignatureAction(signature)
            }
            viewModel.dispatch(action)
        } else {
            val action = when (intent.hasExtra(BeaconActivity.BEACON_SCREEN_KEY)) {
                true -> ConfigAction.ScreenSelectedAction(getScreenSelector())
                false -> ConfigAction.ScreenSelectedAction()
            }
            viewModel.dispatch(action)
        }
    }

    private fun getScreenSelector(): BeaconScreenSelector {
        return when (intent.hasExtra(BeaconActivity.BEACON_SCREEN_KEY)) {
            // Reads back the serializable selector that the companion launchers put under
            // BEACON_SCREEN_KEY.
            true -> intent.getSerializableExtra(BeaconActivity.BEACON_SCREEN_KEY) as BeaconScreenSelector
            false -> BeaconScreenSelector.default()
        }
    }

    /**
     * Each launcher builds an explicit intent for this activity; the extras it adds decide which
     * action loadConfig dispatches.
     */
    companion object ConfigNavigator {

        fun launch(context: Context) {
            context.startActivity(
                Intent(context, BeaconConfigActivity::class.java)
            )
        }

        fun launchWithScreenSelector(
            context: Context,
            screen: BeaconScreenSelector
        ) {
            val intent = Intent(context, BeaconConfigActivity::class.java)
            intent.putExtra(BeaconActivity.BEACON_SCREEN_KEY, screen)
            context.startActivity(intent)
        }

        fun launchWithSignatureOnly(
            context: Context,
            signature: String
        ) {
            val intent = Intent(context, BeaconConfigActivity::class.java)
            intent.putExtra(BeaconActivity.KEY_SIGNATURE, signature)
            context.startActivity(intent)
        }

        fun launchWithSignatureAndScreen(
            context: Context,
            signature: String,
            screen: BeaconScreenSelector
        ) {
            val intent = Intent(context, BeaconConfigActivity::class.java)
            intent.putExtra(BeaconActivity.KEY_SIGNATURE, signature)
            intent.putExtra(BeaconActivity.BEACON_SCREEN_KEY, screen)
            context.startActivity(intent)
        }
    }
}
