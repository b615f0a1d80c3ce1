/*
 * Wires a BeaconViewModel to a small BaseStore whose reduce maps four test actions to a failure, a
 * loaded state, a state set from a background thread, and a one-off event. Each test dispatches
 * through the view model and reads back its view state or its event stream.
 */
package com.melvinia.beacon.internal.store

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.Observer
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A screen's view model and its store, as the screens join them.
 */
@RunWith(RobolectricTestRunner::class)
class StoreTest {

    private object Fail : StoreAction
    private object Load : StoreAction
    private object Background : StoreAction
    private object Notify : StoreAction

    /**
     * A single fixed instance, so assertSame proves it is the very state set in reduce that
     * reaches the view model.
     */
    private val loaded = object : ViewState {}

    private val store = object : BaseStore() {
        override fun reduce(action: StoreAction, previousState: ViewState) {
            when (action) {
                Fail -> setState(ViewState.Failure(IllegalStateException("offline")))
                Load -> setState(loaded)
                // setState runs on a new thread and join waits for it; the test then idles the
                // main looper before reading the state.
                Background -> Thread { setState(loaded) }.apply { start() }.join()
                Notify -> dispatchEvent(ComposeEvent.ValidationErrorEvent)
            }
        }
    }

    private val viewModel = BeaconViewModel(store)

    private val owner = object : LifecycleOwner {
        // Marked RESUMED at once, so observers registered with this owner are active straight
        // away.
        val registry = LifecycleRegistry(this).apply { markState(Lifecycle.State.RESUMED) }
        override fun getLifecycle() = registry
    }

    @Test
    fun stateReachesTheViewModelAlsoAfterAFailure() {
        viewModel.dispatch(Fail)
        assertTrue(viewModel.viewState().value is ViewState.Failure)

        viewModel.dispatch(Load)
        assertSame(loaded, viewModel.viewState().value)
    }

    @Test
    fun stateFromAnotherThreadArrivesOnTheMainThread() {
        viewModel.dispatch(Background)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(loaded, viewModel.viewState().value)
    }

    @Test
    fun eventIsDeliveredOnce() {
        val received = mutableListOf<ComposeEvent?>()
        viewModel.getEvent().observe(owner, Observer { received.add(it) })
        // Two observers share one event stream; the single entry expected below means the event is
        // delivered to only one of them.
        viewModel.getEvent().observe(owner, Observer { received.add(it) })

        viewModel.dispatch(Notify)

        assertEquals(listOf<ComposeEvent?>(ComposeEvent.ValidationErrorEvent), received)
    }
}
