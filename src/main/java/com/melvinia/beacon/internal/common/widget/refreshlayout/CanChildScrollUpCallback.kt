package com.melvinia.beacon.internal.common.widget.refreshlayout

/**
 * Tells a [DelegatedSwipeRefreshLayout] whether its content can still scroll up, in which case a
 * pull scrolls it instead of refreshing.
 */
fun interface CanChildScrollUpCallback {
    fun canChildScrollUp(): Boolean
}
