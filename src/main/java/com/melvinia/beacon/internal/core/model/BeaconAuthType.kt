package com.melvinia.beacon.internal.core.model

/**
 * Spelt as the help desk sends it: basic users are known by their install id, secure ones by the
 * signature the host gives.
 */
enum class BeaconAuthType {
    basic,
    secure
}
