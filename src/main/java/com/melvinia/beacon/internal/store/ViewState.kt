package com.melvinia.beacon.internal.store

/**
 * What a screen shows. The generic states are nested here; each screen adds its own.
 */
interface ViewState {

    /** The state after an action the store does not handle. */
    object Idle : ViewState

    /** Loading: shown as a loader. */
    object EmptyState : ViewState

    /** A further page is loading. */
    object EmptyViewState : ViewState

    open class Failure(val error: Throwable) : ViewState {
        val message: String?
            get() = error.message
    }

    /** A failure that leaves what is shown in place, such as a page that did not load. */
    open class ErrorState(error: Throwable) : Failure(error)
}
