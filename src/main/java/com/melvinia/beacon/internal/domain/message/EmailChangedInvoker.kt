/*
 * Wraps the activity's email-changed dispatch as a plain no-argument function.
 */
package com.melvinia.beacon.internal.domain.message

internal class EmailChangedInvoker(private val activity: BeaconSendMessageActivity) :
  () -> Unit {
  override fun invoke() {
    activity.dispatchEmailChanged()
  }
}
