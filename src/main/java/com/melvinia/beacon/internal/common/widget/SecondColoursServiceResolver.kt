package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.BeaconColours
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

// Resolves the instance from Koin, using the default scope when none is given.
internal class SecondColoursServiceResolver(
    private val koin: Koin,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val parameters: ParametersDefinition?
) : () -> BeaconColours?{
    /**
     * Resolves at call time. Whether repeated calls return the same instance depends on the Koin
     * definition.
     */
    override fun invoke(): BeaconColours? {
      return  (scope ?: koin.rootScope).get(BeaconColours::class,qualifier, parameters)
    }
}
