package com.melvinia.beacon.core.di

import com.melvinia.beacon.di.KoinAccessor
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Lazily resolves a [T] in the accessor's current scope. The scope is captured when the delegate
 * is made; the instance is looked up on first use and kept.
 */
inline fun <reified T : Any> KoinAccessor.inject(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): Lazy<T> {
    val scope = currentScope()
    return lazy { scope.get<T>(T::class, qualifier, parameters) }
}
