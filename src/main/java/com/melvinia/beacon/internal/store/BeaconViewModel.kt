package com.melvinia.beacon.internal.store

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel

/**
 * A screen's view model: it dispatches the screen's actions to its store, and copies the store's
 * states and events into its own LiveData for the screen to observe.
 */
@Suppress("UNCHECKED_CAST")
class BeaconViewModel(private val stateStore: StateStore) : ViewModel(), EventHolder {

    private val viewState = MutableLiveData<ViewState>()
    private val event = SingleEvent<ComposeEvent>()
    private val stateObserver = StateObserver(this) as Observer<ViewState>
    private val eventObserver = EventObserver(this) as Observer<ComposeEvent>

    init {
        stateStore.state.observeForever(stateObserver)
        stateStore.event.observeForever(eventObserver)
    }

    fun viewState(): MutableLiveData<ViewState> = viewState

    override fun getEvent(): SingleEvent<ComposeEvent> = event

    fun dispatch(action: StoreAction) {
        stateStore.dispatch(action, viewState.value ?: ViewState.Idle)
    }

    override fun onCleared() {
        stateStore.state.removeObserver(stateObserver)
        stateStore.event.removeObserver(eventObserver)
    }
}
