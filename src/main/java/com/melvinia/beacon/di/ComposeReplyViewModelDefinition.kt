/*
 * Supplies a BeaconViewModel that wraps the StateStore registered under the compose-reply reducer
 * key, so Koin builds this view model from that one store.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.StateStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object ComposeReplyViewModelDefinition :
    (Scope, DefinitionParameters) -> BeaconViewModel {

    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): BeaconViewModel {
        // The qualifier is the enum constant's name string, so it must match the name used when
        // the StateStore was declared.
        return BeaconViewModel(scope.get<StateStore>(named(ReducerKey.COMPOSE_REPLY_REDUCER.name)))
    }
}
