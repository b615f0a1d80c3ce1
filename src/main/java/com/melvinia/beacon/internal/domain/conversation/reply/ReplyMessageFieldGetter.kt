/*
 * Looks up the reply message field by view id on every call, searching the activity's current view
 * hierarchy.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import android.support.v7.widget.AppCompatEditText
import com.melvinia.beacon.ui.R

internal class ReplyMessageFieldGetter(private val activity: BeaconComposeReplyActivity) :
  () -> AppCompatEditText {

  override fun invoke(): AppCompatEditText {
    return activity.findViewById(R.id.beacon_send_reply_message)
  }
}
