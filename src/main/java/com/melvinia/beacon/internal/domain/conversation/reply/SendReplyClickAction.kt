package com.melvinia.beacon.internal.domain.conversation.reply

import kotlin.Unit

internal class SendReplyClickAction(private val activity: BeaconComposeReplyActivity) :
  () -> Unit {

  /**
   * The field text goes to sendAttachment as-is, blank or not.
   */
  override fun invoke() {
    activity.sendAttachment(activity.message.text.toString())
  }
}
