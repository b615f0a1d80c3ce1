/*
 * Looks up the expanded toolbar content view in the activity on each call, caching nothing.
 */
package com.melvinia.beacon.internal.domain.message

import android.view.View
import com.melvinia.beacon.ui.R

internal class ToolbarExpandedContentProvider(private val activity: BeaconSendMessageActivity) :
  () -> View {
  override fun invoke(): View {
    return activity.findViewById(R.id.toolbar_expanded_content)
  }
}
