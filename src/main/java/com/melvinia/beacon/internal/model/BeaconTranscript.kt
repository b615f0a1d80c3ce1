/*
 * Models a chat transcript: its agents and the events they and the customer wrote, with defaults
 * for anything missing.
 */
package com.melvinia.beacon.internal.model

/**
 * The events of a chat and the agents who took part.
 */
data class BeaconTranscript(
    val agents: List<BeaconAgent> = emptyList(),
    val events: List<BeaconTranscriptEvent> = emptyList()
)

data class BeaconTranscriptEvent(
    val author: BeaconTranscriptAuthor = BeaconTranscriptAuthor(),
    val body: String = "",
    val createdAt: String = "",
    val attachments: List<BeaconAttachment> = emptyList()
)

data class BeaconTranscriptAuthor(
    val id: Int = 0,
    val type: String = ""
) {
    /**
     * True for "self" or "customer"; any other type, such as an agent's, is false.
     */
    val isSelf: Boolean
        get() = type == "self" || type == "customer"
}
