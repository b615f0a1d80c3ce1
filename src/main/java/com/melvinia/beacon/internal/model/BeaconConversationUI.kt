package com.melvinia.beacon.internal.model

/**
 * A loaded conversation as the conversation screen shows it.
 */
data class BeaconConversationUI(
    val conversationTitle: String,
    val threadInfo: BeaconThreadInfo,
    val threads: List<BeaconThreadUI>,
    val hasExistingDraft: Boolean,
    val hasMoreEntries: Boolean
)

data class BeaconThreadInfo(
    val id: String,
    val previewText: String
)
