package com.melvinia.beacon.internal.common.widget.customfields

import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.internal.common.BeaconStringResolver
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Lazily resolves the [BeaconStringResolver] from the [org.koin.core.Koin] instance and scope
 * of the accessor, falling back to the default scope when no scope is available.
 */
internal inline fun KoinAccessor.stringResolver(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): Lazy<BeaconStringResolver> {
    // Koin and the scope are captured when the delegate is created; only the lookup itself waits
    // for first access.
    val koin = getKoin()
    val scope = currentScope()
    return lazy {
        // Runs once; later reads of the property reuse the resolved instance.
        koin.get<BeaconStringResolver>(
            clazz = BeaconStringResolver::class,
            qualifier = qualifier,
            scope = scope ?: koin.defaultScope,
            parameters = parameters
        )
    }
}
