package com.melvinia.beacon.internal.model

/**
 * A help-desk agent; id matches the author id of a chat transcript event.
 */
data class BeaconAgent(
    val id: Int = 0,
    val name: String? = null,
    val initials: String = "",
    val image: String? = null
)

data class BeaconAgentsApi(
    val items: List<BeaconAgent> = emptyList()
)
