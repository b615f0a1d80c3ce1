package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.BeaconColours
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Same lookup as ColoursInjectA: resolves BeaconColours per invoke, using the default scope
 * when scope is null.
 */
class ColoursInjectB(
    private val koin: Koin,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val function: ParametersDefinition?
) : () -> BeaconColours {

    override fun invoke(): BeaconColours {
        return (scope ?: koin.rootScope).get<BeaconColours>(BeaconColours::class, qualifier, function)
    }
}
