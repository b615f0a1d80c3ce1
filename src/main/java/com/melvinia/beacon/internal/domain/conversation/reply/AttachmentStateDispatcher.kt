package com.melvinia.beacon.internal.domain.conversation.reply

import com.melvinia.beacon.internal.store.DownloadAction
import kotlin.Unit

internal class AttachmentStateDispatcher(private val activity: BeaconComposeReplyActivity) :
  (String) -> Unit {

  override fun invoke(attachmentState: String) {
    // The state string becomes the map key in the store, replacing any entry held under it.
    activity.viewModel
        .dispatch(DownloadAction.RemoveAttachmentAction(attachmentState))
  }
}
