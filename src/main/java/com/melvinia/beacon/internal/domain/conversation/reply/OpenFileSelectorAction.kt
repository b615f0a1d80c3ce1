/*
 * Callback that asks the compose-reply activity to open its file selector.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import kotlin.Unit

internal class OpenFileSelectorAction(private val activity: BeaconComposeReplyActivity) :
  () -> Unit {

  override fun invoke() {
    activity.openFileSelector()
  }
}
