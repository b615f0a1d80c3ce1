package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.BeaconColours
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Resolves BeaconColours from Koin on each invoke. A null scope falls back to the Koin
 * default scope.
 */
class ColoursInjectA(
    private val koin: Koin,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val function: ParametersDefinition?
) : () -> BeaconColours {

    override fun invoke(): BeaconColours {
        return (scope ?: koin.rootScope).get<BeaconColours>(BeaconColours::class, qualifier, function)
    }
}
