package com.melvinia.beacon.internal.model

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue

/**
 * A new conversation; attachments are the ids of files uploaded before. The e-mail travels in the
 * auth header.
 */
data class BeaconConversationBody(
    val name: String,
    val subject: String,
    val message: String,
    val customFields: List<BeaconCustomFieldValue>?,
    val attachments: List<String>,
    val timeline: List<TimelineEventApi>?
)

/**
 * A reply; tags carries the ids of the attachments uploaded for it.
 */
data class BeaconConversationReplyBody(
    val message: String,
    val tags: List<String>
)
