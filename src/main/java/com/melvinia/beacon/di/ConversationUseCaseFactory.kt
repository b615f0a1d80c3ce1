/*
 * Builds a ConversationUseCase for Koin on top of a ConversationRepository, which the scope
 * resolves through its own definition, together with the BeaconDatastore; parameters passed at
 * resolution are ignored.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.conversations.data.ConversationRepository
import com.melvinia.beacon.internal.domain.conversations.data.ConversationUseCase

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConversationUseCaseFactory : Function2<Scope, DefinitionParameters, ConversationUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): ConversationUseCase {
        return ConversationUseCase(
            scope.get<BeaconDatastore>(),
            scope.get<ConversationRepository>()
        )
    }
}
