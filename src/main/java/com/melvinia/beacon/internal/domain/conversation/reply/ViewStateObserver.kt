package com.melvinia.beacon.internal.domain.conversation.reply

import android.arch.lifecycle.Observer
import com.melvinia.beacon.internal.store.ViewState

/**
 * Dispatches new View states to UI layer, when broadcasted.
 */
internal class ViewStateObserver(private val activity: BeaconComposeReplyActivity) :
  Observer<ViewState> {

  override fun onChanged(viewState: ViewState?) {
    // Null states are dropped, so onStateChanged only receives a non-null state.
    viewState?.let {
      activity.onStateChanged(viewState)
    }
  }
}
