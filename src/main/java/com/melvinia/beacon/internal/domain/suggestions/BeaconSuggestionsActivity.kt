/*
 * Shows a suggestions screen with a search box, a list of article or link suggestions, and a
 * footer with optional previous-messages and get-in-touch entries. onCreate inflates the layout,
 * wires the listeners and observes the view model's state. onStart then either finishes (when
 * navHelper reports attached) or dispatches a Load action. Each emitted state goes through
 * onStateChanged to loading, rendering, failure, opening a URL, or the send-message screen. A link
 * suggestion goes back through the view model as an OpenLink action, while an article opens for a
 * result so that a finish code from it can show a snackbar.
 */
package com.melvinia.beacon.internal.domain.suggestions

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.AppCompatImageView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.melvinia.beacon.di.ScreenKey
import com.melvinia.beacon.errors.ActivityLifecycleListener
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.common.ExternalLinkOpener
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity
import com.melvinia.beacon.internal.domain.search.BeaconSearchActivity
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.SuggestionsState
import com.melvinia.beacon.internal.store.SuggestionsAction
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

internal class BeaconSuggestionsActivity : BaseBeaconActivity() {

	companion object {
		fun start(context: Context) {
			context.startActivity(Intent(context, BeaconSuggestionsActivity::class.java))
		}
	}

	/**
	 * Koin resolves the view model registered under the qualifier named after
	 * ScreenKey.SUGGESTIONS, so it shares whatever instance is bound to that name.
	 */
	private val viewModel : BeaconViewModel by viewModel(qualifier = named(ScreenKey.SUGGESTIONS.name))
	private val navHelper: ActivityLifecycleListener by inject()
	private val externalLinkHandler : ExternalLinkOpener by inject()

	/**
	 * These lazy views are looked up on first read, so nothing may touch them before
	 * setContentView runs in onCreate.
	 */
	private val searchView: EditText by lazy(SearchViewGetter(this))
	private val suggestionHeaderLabel: TextView by lazy(HeaderLabelViewGetter(this))
	private val getInTouch: TextView by lazy { findViewById<TextView>(R.id.suggestion_get_in_touch) }
	private val previousMessages: TextView by lazy(PreviousMessagesViewGetter(this))

	private val messageView: BeaconMessageView by lazy { findViewById<BeaconMessageView>(R.id.beacon_suggestions_message_view) }
	private val loadingView: BeaconLoadingView by lazy { findViewById<BeaconLoadingView>(R.id.beacon_suggestions_loading_view) }

	private val content: ScrollView by lazy { findViewById<ScrollView>(R.id.beacon_suggestions_content_container) }
	private val suggestionsListheader: TextView by lazy { findViewById<TextView>(R.id.suggestion_header) }
	private val suggestionsListContainer: LinearLayout by lazy(SuggestionsContainerGetter(this))
	private val footerContainerView: LinearLayout by lazy { findViewById<LinearLayout>(R.id.suggestion_footer_container) }


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(com.melvinia.beacon.ui.R.layout.hs_beacon_activity_suggestions)

		setupActionBar()
		bindListeners()

		// Null states are dropped. LiveData only delivers to this observer while the activity is
		// at least started.
		viewModel.viewState().observe(this, Observer { state -> state?.let { onStateChanged(it) } })
	}

	override fun onStart() {
		super.onStart()
		// When navHelper reports attached, the screen closes instead of loading. Otherwise every
		// onStart, including a return from another screen, dispatches Load again.
		if (navHelper.isAttached()) {
			finishWithResult()
		} else {
			fetchSuggestions()
		}
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(com.melvinia.beacon.ui.R.menu.hs_beacon_quit, menu)
		return super.onCreateOptionsMenu(menu)
	}

	override public fun onOptionsItemSelected(item: MenuItem): Boolean {
		val id = item.itemId
		return when {
			// The close item finishes with a result, while the up arrow behaves like a back press.
			id == R.id.menu_close -> { finishWithResult(); true }
			id == android.R.id.home -> { super.onBackPressed(); true }
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when {
			// Only the screenshot request code paired with resultCodeFinish shows the snackbar.
			// Every other result is passed to the base class.
			requestCode == BaseBeaconActivity.requestCodeScreenshot
					&& resultCode == BaseBeaconActivity.resultCodeFinish -> {
				showSnackbarMessage();
			}
			else -> super.onActivityResult(requestCode, resultCode, data)
		}
	}

	private fun bindListeners() {
		with(searchView) {
			// Search on the keyboard's search action or on a plain Enter key press
			setOnEditorActionListener {
				// Because && binds tighter than ||, the test reads as SEARCH, or else UNSPECIFIED
				// together with the Enter key code.
				_, actionId, event ->

				if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED
					&& event.keyCode == KeyEvent.KEYCODE_ENTER) {

					openSearch()
					hideKeyboard()

					// Returning true consumes the action, and false leaves it to the default
					// editor handling.
					true
				} else {
					false
				}
			}
		}

		previousMessages.setOnClickListener(PreviousMessagesClickListener(this))

		getInTouch.setOnClickListener(GetInTouchClickListener(this))

	}

	fun fetchSuggestions() {
		viewModel.dispatch(SuggestionsAction.Load)
	}

	private fun openSearch() {
		val query = searchView.text.toString()
		// Only an empty query is skipped, so a query of " " still opens search.
		if (query.isNotEmpty()) {
			startActivity(BeaconSearchActivity.createIntent(this, query))
		}
	}

	fun openConversations() {
		BeaconConversationsActivity.start(this);
	}

	fun openHelpCenter() {
		// navHelper is detached before openSendMessage finishes this activity.
		navHelper.onDetach(this)
		openSendMessage()
	}

	private fun openSendMessage() {
		BeaconSendMessageActivity.launch(this);
		// Finishing removes this screen from the back stack, so backing out of send-message does
		// not return here.
		finish()
	}

	private fun showLoading() {
		loadingView.show()
		messageView.hide()
		content.hide()
	}

	private fun showSnackbarMessage() {
		Snackbar.make(searchView, stringResolver.snackbarMessage(), Snackbar.LENGTH_LONG).show()
	}

	fun openSuggestion(suggestion : BeaconArticleSuggestion) {
		if (suggestion.isLink) {
			viewModel.dispatch(SuggestionsAction.OpenLink(suggestion.suggestion.url))
		} else {
			// Started for a result with requestCodeScreenshot so onActivityResult can match the
			// article's return.
			startActivityForResult(
					BeaconArticleActivity.createIntent(baseContext, suggestion.suggestion),
					BaseBeaconActivity.requestCodeScreenshot)

			// Passing 0 for both animations turns off the transition into the article screen.
			overridePendingTransition(0, 0)
		}
	}

	private fun addSuggestionView(suggestion: BeaconArticleSuggestion, container: ViewGroup) {
		// Inflating with attachToRoot false takes layout params from the container but leaves the
		// attaching to addView below.
		val view = LayoutInflater.from(container.context).inflate(R.layout.hs_beacon_view_suggestion_item, container, false)
		val label = view.findViewById<TextView>(R.id.suggestion_item_label)
		val iconImageView = view.findViewById<AppCompatImageView>(R.id.suggestion_item_icon)

		// A link row shows the suggestion's text with the link icon, and an article row shows its
		// name with the document icon.
		val icon = if (suggestion.isLink) {
			label.text = suggestion.suggestion.text
			R.drawable.hs_beacon_ic_suggestion_link
		} else {
			label.text = suggestion.suggestion.name
			R.drawable.hs_beacon_ic_suggestion_doc
		}

		iconImageView.setImageResource(icon)
		// Each row's click listener carries this activity and its own suggestion.
		view.setOnClickListener(SuggestionClickListener(this, suggestion))
		container.addView(view)
	}

	private fun renderSuggestions(suggestionState: SuggestionsState.Loaded) {
		// initViews runs on every Loaded state, so all labels are reset from stringResolver each
		// time.
		initViews()
		populateSuggestions(suggestionState.suggestions())
		updateFooter(suggestionState)
		content.show()
		messageView.hide()
		loadingView.hide()
	}
	
	private fun showMessage(viewState: ViewState.Failure) {
		// The error view gets a refresh action bound to this activity so the user can retry after
		// a failure.
		messageView.showError(viewState, ActivityRefreshAction(this))
		content.hide()
		loadingView.hide()
	}

	private fun populateSuggestions(suggestions: List<BeaconArticleSuggestion>) {
		if (suggestions.isNotEmpty()) {
			suggestionsListheader.show()
			// Old rows are cleared first because Load is dispatched on every onStart. Without
			// this, each reload would append duplicate rows.
			suggestionsListContainer.removeAllViews()
			suggestions.forEach { addSuggestionView(it, suggestionsListContainer) }
			suggestionsListContainer.show()
		} else {
			suggestionsListheader.hide()
			suggestionsListContainer.hide()
		}
	}

	/**
	 * For example, showPreviousMessages true and showGetInTouch false shows the footer and
	 * previousMessages and hides getInTouch. If both are false, the footer is hidden and the early
	 * return leaves its children as they were.
	 */
	private fun updateFooter(suggestionState: SuggestionsState.Loaded) {
		if (suggestionState.showPreviousMessages() || suggestionState.showGetInTouch()) {
			footerContainerView.show()
		} else {
			footerContainerView.hide()
			return
		}

		if (suggestionState.showPreviousMessages()) {
			previousMessages.show()
		} else {
			previousMessages.hide()
		}

		if (suggestionState.showGetInTouch()) {
			getInTouch.show()
		} else {
			getInTouch.hide()
		}
	}

	fun onStateChanged(viewState: ViewState) {
		// There is no else branch, so any state not listed here is silently ignored.
		when (viewState) {
			is SuggestionsState.Loaded -> { renderSuggestions(viewState) }
			is SuggestionsState.OpenUrl -> { externalLinkHandler.openUrl(viewState.url()) }
			is SuggestionsState.SendMessage -> { openSendMessage() }
			is ViewState.EmptyState -> { showLoading() }
			is ViewState.Failure -> { showMessage(viewState) }
		}
	}

	/**
	 * Applies the title, search hint, header and footer labels from stringResolver. It is called
	 * from renderSuggestions, not from onCreate.
	 */
	override fun initViews() {
		setTitle(stringResolver.title())
		searchView.hint = stringResolver.searchHint()
		suggestionHeaderLabel.text = stringResolver.suggestionHeader()
		getInTouch.text = stringResolver.getInTouch()
		previousMessages.text = stringResolver.previousMessages()
	}
}
