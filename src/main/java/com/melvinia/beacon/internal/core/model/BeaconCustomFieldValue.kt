package com.melvinia.beacon.internal.core.model

/**
 * The value entered for the custom field with this id; sent as {"id":…,"value":…}.
 */
data class BeaconCustomFieldValue(
    val id: Int = 0,
    val value: String = ""
)
