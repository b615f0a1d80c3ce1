package com.melvinia.beacon.internal.store

/**
 * The root of every action dispatched to a store.
 */
interface StoreAction {

    data class SetEmail(val email: String) : StoreAction
}
