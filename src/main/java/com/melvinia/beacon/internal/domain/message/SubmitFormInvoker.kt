/*
 * Wraps the activity's form submission as a plain no-argument function.
 */
package com.melvinia.beacon.internal.domain.message

internal class SubmitFormInvoker(private val activity: BeaconSendMessageActivity) :
  () -> Unit {
  override fun invoke() {
    activity.submitForm()
  }
}
