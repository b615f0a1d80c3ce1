package com.melvinia.beacon.internal.core.model

/**
 * A help-desk push notification about a reply in a conversation.
 */
data class BeaconNotification(
    val conversationId: String,
    val title: String,
    val body: String
) {
    companion object {
        fun from(data: Map<String, String>) = BeaconNotification(
            conversationId = data["conversationId"] ?: "",
            title = data["twi_title"] ?: "",
            body = data["twi_body"] ?: ""
        )
    }
}
