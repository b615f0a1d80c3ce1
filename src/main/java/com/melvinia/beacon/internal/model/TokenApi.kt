/*
 * Holds a token read from an API response; it defaults to empty.
 */
package com.melvinia.beacon.internal.model

data class TokenApi(
    val token: String = ""
)
