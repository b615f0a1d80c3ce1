package com.melvinia.beacon.internal.model

import com.melvinia.beacon.internal.core.model.BeaconPaging
import com.squareup.moshi.Json

/**
 * One conversation in the customer's list of previous messages.
 */
data class BeaconConversationPreview(
    val id: String = "",
    val threadCount: Int = 0,
    val subject: String? = null,
    val firstThread: BeaconConversationThreadPreview? = null,
    val lastThread: BeaconConversationThreadPreview? = null,
    @field:Json(name = "participants") val agents: List<BeaconConversationParticipant> = emptyList()
)

data class BeaconConversationThreadPreview(
    val preview: String? = null,
    val createdAt: String = "",
    val createdBy: BeaconPreviousMessageCreatedBy? = null
)

/**
 * Who wrote a thread. The customer's own threads come as "customer" in lists and as "self" in a
 * conversation's threads; agents come as "user".
 */
data class BeaconPreviousMessageCreatedBy(
    val type: String = "",
    val name: String? = null,
    val initials: String = "",
    val image: String? = null
) {
    val isSelf: Boolean
        get() = type == "self" || type == "customer"
}

data class BeaconConversationParticipant(
    val name: String? = null,
    val initials: String = "",
    val image: String? = null
)

data class BeaconConversationsApi(
    val items: List<BeaconConversationPreview> = emptyList(),
    val paging: BeaconPaging = BeaconPaging()
)

data class BeaconConversationsCountApi(
    val count: Int = 0
)
