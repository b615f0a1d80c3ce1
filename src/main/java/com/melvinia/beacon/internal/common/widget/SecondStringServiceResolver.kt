/*
 * Fetches a BeaconStringResolver from Koin each time it is invoked, handing the optional qualifier
 * and parameters straight to the lookup.
 */
package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.BeaconStringResolver
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

// Resolves the instance from Koin, using the default scope when none is given.
internal class SecondStringServiceResolver(
    private val koin: Koin,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val parameters: ParametersDefinition?
) : () -> BeaconStringResolver?{
    override fun invoke(): BeaconStringResolver? {
      // A given scope wins over the root scope, so the same qualifier can yield different
      // instances depending on which scope the caller supplied.
      return  (scope ?: koin.rootScope).get(BeaconStringResolver::class,qualifier, parameters)
    }
}
