package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.BeaconColours
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

// Resolves the instance from Koin, using the default scope when none is given.
internal class FourthColoursServiceResolver(
    private val koin: Koin,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val parameters: ParametersDefinition?
) : () -> BeaconColours?{
    override fun invoke(): BeaconColours? {
      // Nothing resolves at construction. Each call asks Koin again, and instance reuse follows
      // the definition.
      return  (scope ?: koin.rootScope).get(BeaconColours::class,qualifier, parameters)
    }
}
