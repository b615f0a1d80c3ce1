package com.melvinia.beacon.internal.core.model

/**
 * Paging of a list the help desk serves page by page; pages are counted from 1.
 */
data class BeaconPaging(
    val page: Int = 0,
    val pages: Int = 0,
    val pageSize: Int = 0,
    val count: Int = 0
) {
    fun hasMore(): Boolean = page < pages
}
