package com.melvinia.beacon.internal.core.model

import com.squareup.moshi.Json

/**
 * The beacon's configuration as the help desk serves it. Every property has a default so that the
 * reflective Moshi adapter can build it and keep a default for a missing key.
 */
data class BeaconConfig(
    val id: String = "",
    val name: String = "",
    val display: BeaconDisplay = BeaconDisplay(),
    val docsEnabled: Boolean = false,
    val messagingEnabled: Boolean = false,
    val messaging: BeaconMessaging = BeaconMessaging(),
    val labels: BeaconLabels = BeaconLabels()
)

data class BeaconDisplay(
    val style: String = "",
    val text: String = "",
    val textAlign: String = "",
    val iconImage: String = "",
    val color: String = "",
    // The help desk spells this key "postiton".
    @field:Json(name = "postiton") val position: String = "",
    val zIndex: Int = 0,
    val showPoweredBy: Boolean = false
)

data class BeaconMessaging(
    val expectedResponseTime: String = "",
    val authType: BeaconAuthType = BeaconAuthType.basic,
    val chatEnabled: Boolean = false,
    val contactForm: BeaconContactForm = BeaconContactForm()
)

data class BeaconLabels(
    val searchLabel: String = "",
    val noResultsLabel: String = ""
)
