/*
 * Models a conversation thread as the API returns it, with defaults for any missing field,
 * together with the thread's type and one page of threads.
 */
package com.melvinia.beacon.internal.model

import com.melvinia.beacon.internal.core.model.BeaconPaging

/**
 * A thread of a conversation: a message, or a chat whose transcript holds the events.
 */
data class BeaconConversationThread(
    val id: String = "",
    val createdAt: String = "",
    val body: String = "",
    val type: BeaconConversationType = BeaconConversationType.message,
    val customerViewed: Boolean = false,
    val preview: String? = null,
    val createdBy: BeaconPreviousMessageCreatedBy? = null,
    val attachments: List<BeaconAttachment> = emptyList(),
    val transcript: BeaconTranscript? = null
)

enum class BeaconConversationType {
    message,
    chat
}

/**
 * One page of a conversation's threads; paging holds the count over all pages, which
 * BeaconConversation exposes as threadCount.
 */
data class BeaconConversationThreadsApi(
    val items: List<BeaconConversationThread> = emptyList(),
    val paging: BeaconPaging = BeaconPaging()
)
