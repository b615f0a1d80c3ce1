package com.melvinia.beacon.internal.domain.conversation.reply

import android.arch.lifecycle.Observer
import com.melvinia.beacon.internal.store.ComposeEvent

/**
 * Dispatches new View events to UI layer, when broadcasted.
 */
internal class ViewEventObserver(private val activity: BeaconComposeReplyActivity) :
  Observer<ComposeEvent> {

  override fun onChanged(viewEvent: ComposeEvent?) {
    // Null events are ignored, so onEventChanged only ever receives a non-null event.
    viewEvent?.let {
      activity.onEventChanged(viewEvent)
    }
  }
}
