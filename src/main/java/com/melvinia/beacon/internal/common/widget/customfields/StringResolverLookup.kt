package com.melvinia.beacon.internal.common.widget.customfields

import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.internal.common.BeaconStringResolver
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Lazily resolves the [BeaconStringResolver] in the current scope of the accessor.
 */
internal inline fun KoinAccessor.stringResolver(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): Lazy<BeaconStringResolver> {
    // The scope is captured when the delegate is created; only the lookup itself waits for first
    // access.
    val scope = currentScope()
    return lazy {
        // Runs once; later reads of the property reuse the resolved instance.
        scope.get<BeaconStringResolver>(
            clazz = BeaconStringResolver::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
