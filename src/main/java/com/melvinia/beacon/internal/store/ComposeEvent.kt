package com.melvinia.beacon.internal.store

/**
 * One-shot events a store sends to its screen.
 */
sealed class ComposeEvent {

    /** The reply draft was saved; sendable tells whether it holds text. */
    data class DraftSavedEvent(val sendable: Boolean) : ComposeEvent()

    object ValidationErrorEvent : ComposeEvent()

    object OpenFileSelector : ComposeEvent()
}

/**
 * Events of the contact form.
 */
sealed class ViewEvent : ComposeEvent() {

    object Submitted : ViewEvent()

    object Reloaded : ViewEvent()
}
