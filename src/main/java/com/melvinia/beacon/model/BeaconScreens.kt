package com.melvinia.beacon.model

/**
 * The screen the help centre opens on.
 */
enum class BeaconScreens {
    SEARCH_SCREEN,
    CONTACT_FORM_SCREEN,
    ARTICLE_SCREEN,
    DEFAULT
}
