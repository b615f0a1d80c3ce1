/*
 * Looks up the second toolbar subtitle TextView in the activity on each call, caching nothing.
 */
package com.melvinia.beacon.internal.domain.message

import android.widget.TextView
import com.melvinia.beacon.ui.R

internal class ToolbarSubtitle2Provider(private val activity: BeaconSendMessageActivity) :
  () -> TextView {
  override fun invoke(): TextView {
    return activity.findViewById(R.id.beacon_message_toolbar_subtitle2)
  }
}
