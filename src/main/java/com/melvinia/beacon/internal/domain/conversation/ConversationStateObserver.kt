package com.melvinia.beacon.internal.domain.conversation

import android.arch.lifecycle.Observer
import com.melvinia.beacon.internal.store.ViewState

internal class ConversationStateObserver<T> constructor(
    private val activity: BeaconConversationActivity
) : Observer<ViewState> {

    override fun onChanged(state: ViewState?) {
        // Null updates from LiveData are dropped; only a non-null state reaches render.
        state?.let { viewState ->
            activity.render(viewState)
        }
    }
}
