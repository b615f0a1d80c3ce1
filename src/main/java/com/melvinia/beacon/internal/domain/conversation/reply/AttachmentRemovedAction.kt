package com.melvinia.beacon.internal.domain.conversation.reply

import com.melvinia.beacon.internal.store.DownloadAction
import kotlin.Unit

internal class AttachmentRemovedAction(private val activity: BeaconComposeReplyActivity) :
  (String) -> Unit {

  override fun invoke(attachmentId: String) {
    // The id becomes the map key in the store, replacing any entry held under it.
    activity.viewModel
        .dispatch(DownloadAction.RemoveAttachmentAction(attachmentId))
  }
}
