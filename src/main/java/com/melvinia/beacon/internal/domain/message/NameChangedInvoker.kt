/*
 * Wraps the activity's name-changed dispatch as a plain no-argument function.
 */
package com.melvinia.beacon.internal.domain.message

internal class NameChangedInvoker(private val activity: BeaconSendMessageActivity) :
  () -> Unit {
  override fun invoke() {
    activity.dispatchNameChanged()
  }
}
