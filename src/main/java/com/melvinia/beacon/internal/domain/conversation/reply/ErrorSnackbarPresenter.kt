/*
 * Shows each error string as a new long Snackbar anchored to the activity's compose container, one
 * per call.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import android.content.Intent
import android.support.design.widget.Snackbar
import kotlin.Unit

internal class ErrorSnackbarPresenter(
  private val activity: BeaconComposeReplyActivity,
  private val intent: Intent
) : (String) -> Unit {

  override fun invoke(it: String) {
    Snackbar.make(activity.composeContainer, it, Snackbar.LENGTH_LONG)
        .show()
  }
}
