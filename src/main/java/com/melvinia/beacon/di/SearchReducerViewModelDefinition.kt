/*
 * Supplies a BeaconViewModel that wraps the StateStore registered under the search reducer key.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.StateStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object SearchReducerViewModelDefinition :
    (Scope, DefinitionParameters) -> BeaconViewModel {

    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): BeaconViewModel {
        // Changing the enum constant's name changes this qualifier string and breaks the match
        // with the registered store.
        return BeaconViewModel(scope.get<StateStore>(named(ReducerKey.SEARCH_REDUCER.name)))
    }
}
