/*
 * Koin definition function that builds the repository from four dependencies resolved in the
 * calling scope. The definition parameters are never read.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.core.chat.ApiArticleSearchRepository
import com.melvinia.beacon.internal.api.BeaconApi
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.common.BeaconColours

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Being an object, this single function instance serves every definition that refers to it.
 */
internal object ApiArticleSearchRepositoryFactory : Function2<Scope, DefinitionParameters, ApiArticleSearchRepository> {
    /**
     * With RemoteApiModule loaded, BeaconApi resolves to its single instance, so every
     * repository shares one API client.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters) = ApiArticleSearchRepository(
        scope.get<BeaconApi>(),
        scope.get<BeaconDatastore>(),
        scope.get<BeaconColours>(),
        scope.get<BeaconStringResolver>()
    )
}
