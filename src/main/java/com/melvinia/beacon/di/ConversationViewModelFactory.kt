/*
 * Builds a BeaconViewModel whose state store is the one Koin holds under the CONVERSATION_REDUCER
 * qualifier name; definition parameters go unused.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.store.BeaconViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object ConversationViewModelFactory : (Scope, DefinitionParameters) -> BeaconViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconViewModel {
        // A wrong qualifier here silently wires in nothing else; Koin fails at resolution instead.
        return BeaconViewModel(
            stateStore = scope.get(qualifier = named(ReducerKey.CONVERSATION_REDUCER.name)),
        )
    }
}
