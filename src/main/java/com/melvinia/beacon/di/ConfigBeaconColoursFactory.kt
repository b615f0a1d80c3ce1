package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.common.ConfigBeaconColours

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConfigBeaconColoursFactory : Function2<Scope, DefinitionParameters, ConfigBeaconColours> {
    /**
     * Each call constructs a new ConfigBeaconColours, and needs androidContext registered with Koin
     * first.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters) = ConfigBeaconColours(scope.androidContext(), scope.get<BeaconDatastore>())
}
