/*
 * Supplies a BeaconViewModel that wraps the StateStore registered under the send-message reducer
 * key.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.StateStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object SendMessageReducerViewModelDefinition :
    (Scope, DefinitionParameters) -> BeaconViewModel {

    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): BeaconViewModel {
        // The qualifier is the enum constant's name string, which must match the one used when the
        // store was declared.
        return BeaconViewModel(scope.get<StateStore>(named(ReducerKey.SEND_MESSAGE_REDUCER.name)))
    }
}
