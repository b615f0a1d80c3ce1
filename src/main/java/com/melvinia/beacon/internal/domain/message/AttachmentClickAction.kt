package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.internal.store.FormInputs

internal class AttachmentClickAction(private val activity: BeaconSendMessageActivity) :
  () -> Unit {
  /**
   * Each call fetches the view model again and dispatches AttachmentClicked to it.
   */
  override fun invoke() {
    activity.viewModel.dispatch(FormInputs.AttachmentClicked)
  }
}
