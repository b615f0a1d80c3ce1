/*
 * Opens an attachment by parsing its originalUri string into a Uri and passing it to the activity.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import android.net.Uri
import com.melvinia.beacon.internal.store.Attachment
import kotlin.Unit

internal class AttachmentUriOpener(private val activity: BeaconComposeReplyActivity) :
  (Attachment) -> Unit {

  override fun invoke(attachment: Attachment) {
    activity.openAttachment(Uri.parse(attachment.originalUri))
  }
}
