/*
 * Resolves a BeaconStringResolver from Koin each time it is invoked. It uses the given scope, or
 * the root scope when that scope is null, with the stored qualifier and parameters.
 */
package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.BeaconStringResolver
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class KoinStringResolverProvider1(
        private val koin:Koin,
        private val qualifier:Qualifier?,
        private val scope:Scope?,
        private val parameters:ParametersDefinition?) : Function0<Any?> {
	override operator fun invoke(): Any? {
		return (scope ?: koin.rootScope).get<BeaconStringResolver>(qualifier, parameters)
	}
}
