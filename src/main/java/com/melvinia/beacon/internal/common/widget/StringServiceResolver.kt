package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.BeaconStringResolver
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

// Resolves the instance from Koin, using the default scope when none is given.
internal class StringServiceResolver(
    private val koin: Koin,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val parameters: ParametersDefinition?
) : () -> BeaconStringResolver?{
    /**
     * Resolution runs on each invoke, not at construction. Whether calls share one instance
     * depends on how the definition is declared.
     */
    override fun invoke(): BeaconStringResolver? {
      return  (scope ?: koin.rootScope).get(BeaconStringResolver::class,qualifier, parameters)
    }
}
