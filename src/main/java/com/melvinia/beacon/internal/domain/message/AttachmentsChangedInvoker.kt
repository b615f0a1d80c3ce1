/*
 * Wraps the activity's attachments-changed dispatch as a no-argument function for callers.
 */
package com.melvinia.beacon.internal.domain.message

internal class AttachmentsChangedInvoker(private val activity: BeaconSendMessageActivity) :
  () -> Unit {
  override fun invoke() {
    activity.dispatchAttachmentsChanged()
  }
}
