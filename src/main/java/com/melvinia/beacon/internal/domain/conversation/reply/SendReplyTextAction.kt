package com.melvinia.beacon.internal.domain.conversation.reply

import kotlin.Unit

internal class SendReplyTextAction(private val activity: BeaconComposeReplyActivity) :
  () -> Unit {

  /**
   * Like the click action, passes the field text to sendAttachment unchecked.
   */
  override fun invoke() {
    activity.sendAttachment(activity.message.text.toString())
  }
}
