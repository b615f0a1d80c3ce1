/*
 * A String callback whose invoke ignores its argument and does nothing.
 */
package com.melvinia.beacon.internal.domain.article

internal object NoOpStringCallback : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
