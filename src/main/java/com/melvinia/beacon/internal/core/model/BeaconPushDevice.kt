package com.melvinia.beacon.internal.core.model

/**
 * The device to notify about a conversation.
 */
data class BeaconPushDevice(val deviceId: String)
