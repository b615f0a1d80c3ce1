/*
 * Supplies a BeaconViewModel that wraps the StateStore registered under the suggestions reducer
 * key.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.StateStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object SuggestionsReducerViewModelDefinition :
    (Scope, DefinitionParameters) -> BeaconViewModel {

    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): BeaconViewModel {
        // The lookup fails unless a StateStore was declared with exactly this enum name as its
        // qualifier.
        return BeaconViewModel(scope.get<StateStore>(named(ReducerKey.SUGGESTIONS_REDUCER.name)))
    }
}
