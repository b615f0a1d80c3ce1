/*
 * Forwards each non-null ViewState the observed LiveData emits to the activity's render; null
 * updates are dropped.
 */
package com.melvinia.beacon.internal.domain.article

import android.arch.lifecycle.Observer

import com.melvinia.beacon.internal.store.ViewState

internal class StateObserver<T>(private val activity: BeaconArticleActivity) :
    Observer<ViewState> {
    override fun onChanged(state: ViewState?) {
        state?.run { activity.render(state) }
    }
}
