/*
 * Passes each non-null view state emitted by the observed data to the activity's render; null
 * emissions are ignored.
 */
package com.melvinia.beacon.internal.domain.message

import android.arch.lifecycle.Observer
import com.melvinia.beacon.internal.store.ViewState

internal class ViewStateObserver(
    private val activity: BeaconSendMessageActivity
) : Observer<ViewState> {
    override fun onChanged(it: ViewState?) {
        it?.let { activity.render(it) }
    }
}
