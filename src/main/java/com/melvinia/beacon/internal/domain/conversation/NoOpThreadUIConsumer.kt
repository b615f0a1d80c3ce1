/*
 * Thread consumer that ignores every thread, for places needing a callback with no effect.
 */
package com.melvinia.beacon.internal.domain.conversation

import com.melvinia.beacon.internal.model.BeaconThreadUI

internal object NoOpThreadUIConsumer : ((BeaconThreadUI) -> Unit) {
    override fun invoke(it: BeaconThreadUI) {
        // No Op
    }
}
