package com.melvinia.beacon.internal.model

import com.squareup.moshi.Json

/**
 * One conversation with the first page of its threads; threadCount is the number of threads in
 * all pages.
 */
data class BeaconConversation(
    val id: String = "",
    val subject: String? = null,
    val participants: List<BeaconConversationParticipant> = emptyList(),
    @field:Json(name = "threads") val threadsPage: BeaconConversationThreadsApi = BeaconConversationThreadsApi()
) {
    val threads: List<BeaconConversationThread>
        get() = threadsPage.items

    val threadCount: Int
        get() = threadsPage.paging.count

    /**
     * The earliest thread; a conversation without threads has none and throws.
     */
    val firstThread: BeaconConversationThread
        get() = threads.minByOrNull { it.createdAt }!!
}
