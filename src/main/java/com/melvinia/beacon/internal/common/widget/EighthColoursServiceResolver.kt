package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.BeaconColours
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

// Resolves the instance from Koin, using the default scope when none is given.
internal class EighthColoursServiceResolver(
    private val koin: Koin,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val parameters: ParametersDefinition?
) : () -> BeaconColours?{
    override fun invoke(): BeaconColours? {
      // Resolution happens at call time, not at construction, so the definition must exist by
      // then.
      return  (scope ?: koin.rootScope).get(BeaconColours::class,qualifier, parameters)
    }
}
