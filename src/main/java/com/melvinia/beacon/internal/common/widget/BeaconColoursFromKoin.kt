/*
 * Resolves BeaconColours from Koin on every call, using the given scope or, when it is null, the
 * root scope, with the qualifier and parameter definition passed through.
 */
package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.BeaconColours
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class BeaconColoursFromKoin(
    private val koin: Koin,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val factory: ParametersDefinition?
) : Function0<BeaconColours> {

    override operator fun invoke(): BeaconColours =
        (scope ?: koin.rootScope).get(BeaconColours::class, qualifier, factory)
}
