/*
 * Records what the customer did before writing in, and turns each event into the flat form the API
 * takes.
 */
package com.melvinia.beacon.internal.model

import org.threeten.bp.Instant

/**
 * What the customer did before writing in: searches and articles read. Sent with a new message.
 */
sealed class TimelineEvent(
    private val type: String,
    private val timestamp: String = Instant.now().toString()
) {

    /**
     * Each subclass supplies its payload, e.g. Search("shoes") gives query to shoes.
     */
    protected abstract fun data(): Map<String, String>

    data class Search(val query: String) : TimelineEvent("search") {
        override fun data() = mapOf("query" to query)
    }

    data class ArticleViewed(val articleTitle: String) : TimelineEvent("article-viewed") {
        override fun data() = mapOf("title" to articleTitle)
    }

    companion object {
        /**
         * Gives each event's type, its ISO-8601 creation time and its data; a null list gives
         * null, and an empty list an empty one.
         */
        fun convertTimelineEventListForApi(events: List<TimelineEvent>?): List<TimelineEventApi>? =
            events?.map { TimelineEventApi(it.type, it.timestamp, it.data()) }
    }
}

data class TimelineEventApi(
    val type: String,
    val timestamp: String,
    val data: Map<String, String>
)
