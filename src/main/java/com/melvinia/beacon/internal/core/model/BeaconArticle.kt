/*
 * Data classes for a fetched docs article and its related articles; every property has a default,
 * so either can be built with no arguments.
 */
package com.melvinia.beacon.internal.core.model

/**
 * A docs article; text is HTML.
 */
data class BeaconArticle(
    val id: String = "",
    val name: String = "",
    val text: String = "",
    val url: String = "",
    val related: List<BeaconRelatedArticle> = emptyList()
)

data class BeaconRelatedArticle(
    val id: String = "",
    val name: String = "",
    val url: String = "",
    val preview: String? = null
)
