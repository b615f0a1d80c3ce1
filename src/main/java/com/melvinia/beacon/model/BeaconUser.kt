package com.melvinia.beacon.model

/**
 * The customer as the help desk identifies them; the e-mail travels in the auth header instead.
 */
data class BeaconUser(
    val name: String?,
    val attributes: Map<String, String> = emptyMap()
)
