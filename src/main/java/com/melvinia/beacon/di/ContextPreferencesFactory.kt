package com.melvinia.beacon.di

import com.melvinia.beacon.internal.common.ExternalLinkOpener
import com.melvinia.beacon.internal.common.BeaconColours

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContextPreferencesFactory : Function2<Scope, DefinitionParameters, ExternalLinkOpener> {
    /**
     * Needs BeaconColours declared in Koin and androidContext set at startup. If either is
     * missing, resolution throws.
     */
    override fun invoke(s: Scope, params: DefinitionParameters) =  ExternalLinkOpener(
        s.androidContext(),
        s.get<BeaconColours>()
    )
}
