/*
 * Forwards each non-null compose event from the observed data to the activity's handleEvent; null
 * updates are dropped.
 */
package com.melvinia.beacon.internal.domain.message

import android.arch.lifecycle.Observer
import com.melvinia.beacon.internal.store.ComposeEvent

internal class EventObserver(
    private val activity: BeaconSendMessageActivity
) : Observer<ComposeEvent> {
    override fun onChanged(it: ComposeEvent?) {
        it?.let { activity.handleEvent(it) }
    }
}
