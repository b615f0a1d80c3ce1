package com.melvinia.beacon.internal.domain.message

import android.support.design.widget.AppBarLayout
import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity.AppBarStateListener.AppBarState

// Shows the title in the toolbar while the app bar is collapsed and resets the toolbar otherwise.
internal class CollapsingTitleListener(
  private val activity: BeaconSendMessageActivity,
  private val text: String
) : BeaconSendMessageActivity.AppBarStateListener() {
  override fun onStateChanged(
    appBarLayout: AppBarLayout,
    state: AppBarState
  ) {
    // IDLE resets the toolbar just like EXPANDED, so the title appears only once the bar is fully
    // collapsed.
    when (state) {
      AppBarState.EXPANDED, AppBarState.IDLE -> activity.resetToolbar()
      AppBarState.COLLAPSED -> activity.showCollapsedTitle(text)
    }
  }
}
