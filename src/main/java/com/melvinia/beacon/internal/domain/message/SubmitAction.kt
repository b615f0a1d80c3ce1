/*
 * Hands form submission to the activity's submitForm whenever it is invoked.
 */
package com.melvinia.beacon.internal.domain.message

internal class SubmitAction(
    private val activity: BeaconSendMessageActivity
) : () -> Unit {
    fun submit() {
        activity.submitForm()
    }

    override fun invoke() = submit()
}
