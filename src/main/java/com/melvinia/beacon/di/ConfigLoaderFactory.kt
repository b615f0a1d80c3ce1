/*
 * Assembles a ConfigLoader from four scope lookups: datastore, repository, apiClient and
 * navHelper. Each is resolved by the constructor's parameter type when invoke runs, so a missing
 * definition fails at that moment.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.config.ConfigLoader
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class ConfigLoaderFactory private constructor() : Function2<Scope, DefinitionParameters, ConfigLoader> {
    override fun invoke(
        scope: Scope,
        parameterHolder: DefinitionParameters,
    ): ConfigLoader =
        ConfigLoader(
            datastore = scope.get(),
            repository = scope.get(),
            apiClient = scope.get(),
            navHelper = scope.get(),
        )

    companion object {
        val instance = ConfigLoaderFactory()
    }
}
