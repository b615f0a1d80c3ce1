/*
 * Resolves a BeaconStringResolver from Koin every time it is invoked, passing the qualifier and
 * parameter definition straight through. A null scope falls back to the Koin root scope.
 */
package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.BeaconStringResolver
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class StringResolverInjectB(
    private val koin: Koin,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val function: ParametersDefinition?
) : () -> BeaconStringResolver {

    override fun invoke(): BeaconStringResolver {
        return (scope ?: koin.rootScope).get<BeaconStringResolver>(BeaconStringResolver::class, qualifier, function)
    }
}
