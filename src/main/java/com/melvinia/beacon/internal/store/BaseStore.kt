package com.melvinia.beacon.internal.store

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.Looper

/**
 * A screen's store: actions go to reduce, which publishes states and events. They may be published
 * from any thread; off the main thread they are posted to it.
 */
abstract class BaseStore : StateStore {

    private val stateData = MutableLiveData<ViewState>()
    private val eventData = SingleEvent<ComposeEvent>()

    override fun getState(): LiveData<ViewState> = stateData

    override fun getEvent(): SingleEvent<ComposeEvent> = eventData

    override fun dispatch(action: StoreAction, state: ViewState) = reduce(action, state)

    open fun reduce(action: StoreAction, previousState: ViewState) {
    }

    fun setState(state: ViewState) = publish(stateData, state)

    fun dispatchEvent(event: ComposeEvent) = publish(eventData, event)

    private fun <T> publish(data: MutableLiveData<T>, value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.value = value
        } else {
            data.postValue(value)
        }
    }
}
