package com.melvinia.beacon.internal.domain.suggestions

import com.melvinia.beacon.internal.store.BaseStore
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.SuggestionsAction
import com.melvinia.beacon.internal.store.SuggestionsState
import com.melvinia.beacon.internal.store.ViewState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SuggestionsReducer(
    private val useCase: SuggestionsUseCase,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseStore() {

    /**
     * Load starts async work, Loaded wraps the given list straight into state, and OpenLink asks
     * the screen to open the url. Other actions are ignored.
     */
    override fun reduce(action: StoreAction, previousState: ViewState) {
        when (action) {
            is SuggestionsAction.Load -> launchSuggestionsLoad()
            is SuggestionsAction.Loaded -> setState(SuggestionsState.Loaded(action.suggestions))
            is SuggestionsAction.OpenLink -> setState(SuggestionsState.OpenUrl(action.url))
        }
    }

    private fun launchSuggestionsLoad() {
        // Runs on uiContext so every setState happens there; only the use case call moves to
        // ioContext.
        GlobalScope.launch(uiContext) {
            // Clear the current state, then load the new one on the IO context.
            setState(ViewState.EmptyState)

            val newState = withContext(ioContext) {
                useCase.loadState()
            }
            // A failure arrives as ViewState.Failure from loadState, not as an exception.
            setState(newState)
        }
    }
}
