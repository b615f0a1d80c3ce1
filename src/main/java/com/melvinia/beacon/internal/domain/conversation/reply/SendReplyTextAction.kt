/*
 * Reads the activity's message field text when invoked and sends it as the reply.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import kotlin.Unit

internal class SendReplyTextAction(private val activity: BeaconComposeReplyActivity) :
  () -> Unit {

  override fun invoke() {
    activity.sendReply(activity.message.text.toString())
  }
}
