/*
 * Builds a ConversationRepository for Koin by resolving the BeaconDatastore and
 * ConversationDataSource from the scope; each call makes a new repository, and the definition
 * parameters go unused, so nothing passed at get time reaches it.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.conversations.data.ConversationDataSource
import com.melvinia.beacon.internal.domain.conversations.data.ConversationRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConversationRepositoryFactory : Function2<Scope, DefinitionParameters, ConversationRepository> {
    override fun invoke(scope: Scope, params: DefinitionParameters): ConversationRepository {
        return ConversationRepository(
            scope.get<BeaconDatastore>(),
            scope.get<ConversationDataSource>()
        )
    }
}
