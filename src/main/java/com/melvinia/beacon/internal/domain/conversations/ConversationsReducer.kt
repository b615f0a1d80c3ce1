/*
 * Turns conversation store actions into view states: loading the first page, loading a later page
 * and setting the user's email. Each action launches a coroutine on the UI context. That coroutine
 * publishes an interim state and then the state returned by the repository or use case. On an
 * exception, it publishes an error state instead.
 */
package com.melvinia.beacon.internal.domain.conversations

import com.melvinia.beacon.internal.domain.conversations.data.ConversationRepository
import com.melvinia.beacon.internal.domain.conversations.data.ConversationUseCase
import com.melvinia.beacon.internal.store.BaseStore
import com.melvinia.beacon.internal.store.ConversationActions
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class ConversationsReducer(
    private val showPreviousMessagesUseCase: ConversationRepository,
    private val setEmailForConversationsUseCase: ConversationUseCase,
    private val uiContext: CoroutineContext = Dispatchers.Main
) : BaseStore() {

    override fun reduce(
        action: StoreAction,
        previousState: ViewState
    ) {
        // The when is used as a statement, so any other action falls through without changing
        // state.
        when (action) {
            is ConversationActions.LoadFirstPageAction -> showAllPreviousMessages()
            is ConversationActions.LoadNextPageAction -> showPreviousMessages(action.page)
            is StoreAction.SetEmail -> setEmail(action.email)
        }
    }

    private fun showPreviousMessages(
        page: Int
    ) = launchWithErrorHandler({
        // The interim state is set before the suspending call so observers see it while the page
        // loads. Next-page loads use EmptyViewState and ErrorState, whereas the first page and
        // email paths use EmptyState and Failure.
        setState(ViewState.EmptyViewState)
        setState(showPreviousMessagesUseCase.loadNextPage(page))
    }, {
        setState(ViewState.ErrorState(it))
    })

    private fun setEmail(
        email: String
    ) = launchWithErrorHandler({
        setState(ViewState.EmptyState)
        setState(setEmailForConversationsUseCase.setEmail(email))
    }, {
        setState(ViewState.Failure(it))
    })

    private fun showAllPreviousMessages() = launchWithErrorHandler({
        setState(ViewState.EmptyState)
        setState(showPreviousMessagesUseCase.loadFirstPage())
    }, {
        setState(ViewState.Failure(it))
    })

    // Runs the block on the UI context and hands any exception to onError
    private fun launchWithErrorHandler(
        block: suspend () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // GlobalScope ties the job to no lifecycle, so it is not cancelled along with this
        // reducer. Only Exception is caught, so an Error escapes onError. Passing a different
        // uiContext moves the work off the main dispatcher.
        GlobalScope.launch(uiContext) {
            try {
                block()
            } catch (exception: Exception) {
                onError.invoke(exception)
            }
        }
    }
}
