/*
 * A Boolean callback whose invoke ignores its argument and does nothing.
 */
package com.melvinia.beacon.internal.domain.article

internal object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
    }
}
