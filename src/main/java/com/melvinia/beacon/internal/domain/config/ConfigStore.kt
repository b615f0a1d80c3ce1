/*
 * Handles the two config actions by writing the selected screen and signature to the datastore,
 * then loads the start state off the UI context and publishes it as the new state. Any other
 * action returns early and starts no load.
 */
package com.melvinia.beacon.internal.domain.config

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.store.BaseStore
import com.melvinia.beacon.internal.store.ConfigAction
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ConfigStore(
    private val useCase: ConfigLoader,
    private val datastore: BeaconDatastore,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseStore() {

    /**
     * Both datastore writes finish before the load is launched, and a screen-only action
     * overwrites any signature stored by an earlier SignatureAction.
     */
    override fun reduce(action: StoreAction, previousState: ViewState) {
        when (action) {
            is ConfigAction.ScreenSelectedAction -> {
                setSelectedScreen(action.screenSelector)
                setSignature("")
            }
            is ConfigAction.SignatureAction -> {
                setSelectedScreen(action.screenSelector)
                setSignature(action.signature)
            }
            else -> return
        }

        launchStartStateLoad()
    }

    private fun setSelectedScreen(screen: BeaconScreenSelector?) {
        datastore.setBeaconSelectedScreen(screen)
    }

    private fun setSignature(signature: String?) {
        datastore.setSignature(signature)
    }

    private fun launchStartStateLoad() {
        // Runs in GlobalScope, so the load is not tied to the store's lifetime; loadStartState
        // runs on ioContext and setState happens back on uiContext.
        GlobalScope.launch(uiContext) {
            val state = withContext(ioContext) {
                useCase.loadStartState()
            }
            setState(state)
        }
    }

}
