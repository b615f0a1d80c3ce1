package com.melvinia.beacon.internal.core.model

/**
 * The push token of this install.
 */
data class BeaconPushToken(val token: String)
