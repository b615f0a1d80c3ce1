package com.melvinia.beacon.model

/**
 * Values the host puts in the contact form before it opens. customFieldValues is keyed by custom
 * field id, and attachments are content URI strings.
 */
data class PreFilledForm(
    val name: String,
    val subject: String,
    val message: String,
    val customFieldValues: Map<Int, String>,
    val attachments: List<String>
)

fun emptyPreFilledForm(): PreFilledForm = PreFilledForm("", "", "", emptyMap(), emptyList())
