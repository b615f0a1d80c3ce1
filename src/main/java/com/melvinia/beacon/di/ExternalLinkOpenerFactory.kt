package com.melvinia.beacon.di

import com.melvinia.beacon.internal.common.ExternalLinkOpener
import com.melvinia.beacon.internal.common.BeaconColours

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ExternalLinkOpenerFactory : Function2<Scope, DefinitionParameters, ExternalLinkOpener> {
    /**
     * Needs BeaconColours declared in Koin and androidContext set at startup. If either is
     * missing, resolution throws.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters) =  ExternalLinkOpener(
        scope.androidContext(),
        scope.get<BeaconColours>()
    )
}
