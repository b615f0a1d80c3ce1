package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.common.ContextCache

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContextCacheFactory : Function2<Scope, DefinitionParameters, ContextCache> {
    /**
     * Each call constructs a new ContextCache, and needs androidContext registered with Koin
     * first.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters) = ContextCache(scope.androidContext(), scope.get<BeaconDatastore>())
}
