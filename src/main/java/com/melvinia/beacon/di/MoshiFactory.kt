/*
 * Supplies Koin with a Moshi built from a default builder with no custom adapters; parameters are
 * ignored.
 */
package com.melvinia.beacon.di

import com.squareup.moshi.Moshi

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MoshiFactory : Function2<Scope, DefinitionParameters, Moshi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Moshi {
        return Moshi
            .Builder()
            .build()
    }
}
