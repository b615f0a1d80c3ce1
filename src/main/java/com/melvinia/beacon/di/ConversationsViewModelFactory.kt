/*
 * Builds a BeaconViewModel whose state store is the one Koin holds under the CONVERSATIONS_REDUCER
 * qualifier name; definition parameters go unused.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.store.BeaconViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object ConversationsViewModelFactory : (Scope, DefinitionParameters) -> BeaconViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconViewModel {
        // The qualifier string must match the reducer's declared name exactly, or resolution
        // fails.
        return BeaconViewModel(
            stateStore = scope.get(qualifier = named(ReducerKey.CONVERSATIONS_REDUCER.name)),
        )
    }
}
