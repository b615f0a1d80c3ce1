package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.BeaconColours
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Resolves BeaconColours from Koin on every invoke; a null scope falls back to Koin's
 * default scope.
 */
class KoinColoursProvider0(
        private val koin:Koin,
        private val qualifier:Qualifier?,
        private val scope:Scope?,
        private val parameters:ParametersDefinition?) : Function0<Any?> {
	override operator fun invoke(): Any? {
		return (scope ?: koin.rootScope).get<BeaconColours>(qualifier, parameters)
	}
}
