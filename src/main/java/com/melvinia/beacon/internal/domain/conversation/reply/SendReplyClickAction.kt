/*
 * Sends a reply using the activity's message field text as read at the moment of the call.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import kotlin.Unit

internal class SendReplyClickAction(private val activity: BeaconComposeReplyActivity) :
  () -> Unit {

  override fun invoke() {
    activity.sendReply(activity.message.text.toString())
  }
}
