package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.ResizableDimensions
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Same lookup as KoinInjectA: resolves ResizableDimensions per invoke, using the default scope
 * when scope is null.
 */
class KoinInjectB(
    private val koin: Koin,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val function: ParametersDefinition?
) : () -> ResizableDimensions {

    override fun invoke(): ResizableDimensions {
        return koin.get<ResizableDimensions>(ResizableDimensions::class, qualifier, scope ?: koin.defaultScope, function)
    }
}
