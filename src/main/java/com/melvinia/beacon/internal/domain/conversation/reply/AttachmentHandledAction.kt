/*
 * Turns each HandledAttachment passed to invoke into an Attachment via Attachment.map and
 * dispatches it to the activity's view model as an AddAttachmentAction.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import android.content.Intent
import com.melvinia.beacon.internal.extensions.HandledAttachment
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.DownloadAction
import kotlin.Unit

internal class AttachmentHandledAction(
  private val activity: BeaconComposeReplyActivity,
  private val intent: Intent
) : (HandledAttachment) -> Unit {

  override fun invoke(it: HandledAttachment) {
    activity.viewModel.dispatch(DownloadAction.AddAttachmentAction(
        Attachment.map(it)
    ))
  }
}
