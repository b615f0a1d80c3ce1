package com.melvinia.beacon.internal.domain.message

internal class DismissAction(
    private val activity: BeaconSendMessageActivity
) : () -> Unit {
    fun dismiss() {
        // Invoking this runs the activity's form submission and nothing else.
        activity.submitForm()
    }

    override fun invoke() = dismiss()
}
