/*
 * Adapts the send-message screen to a no-argument function that makes it dispatch its
 * message-changed event.
 */
package com.melvinia.beacon.internal.domain.message

internal class MessageChangedInvoker(
    private val activity: BeaconSendMessageActivity
) : ()->Unit {
    override fun invoke() {
        activity.dispatchMessageChanged()
    }
}
