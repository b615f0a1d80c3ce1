package com.melvinia.beacon.core.services.analytics

import com.melvinia.beacon.internal.model.TimelineEvent

/**
 * Collects what the customer did (searches, articles read) until a message is sent with it.
 */
interface AnalyticsTracker {

    fun track(event: TimelineEvent)

    /** The events collected since the last message was sent. */
    fun pendingEvents(): List<TimelineEvent>

    /** A message went out with the pending events: start collecting anew. */
    fun trackMessageSent()

    companion object {
        val DEFAULT: AnalyticsTracker = object : AnalyticsTracker {
            private val events = mutableListOf<TimelineEvent>()

            override fun track(event: TimelineEvent) {
                synchronized(events) { events.add(event) }
            }

            override fun pendingEvents() = synchronized(events) { events.toList() }

            override fun trackMessageSent() {
                synchronized(events) { events.clear() }
            }
        }
    }
}
