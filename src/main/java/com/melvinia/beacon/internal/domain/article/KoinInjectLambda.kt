/*
 * Resolves an ExternalLinkOpener from Koin with an optional qualifier, scope and parameters,
 * packaged as a no-argument function.
 */
package com.melvinia.beacon.internal.domain.article

import android.content.ComponentCallbacks

import com.melvinia.beacon.internal.common.ExternalLinkOpener

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Looks up ExternalLinkOpener in Koin on every invoke, which suits it as a lazy initializer.
 */
internal class KoinInjectLambda(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val parametersDefinition: ParametersDefinition?
) : Function0<ExternalLinkOpener> {
    override fun invoke(): ExternalLinkOpener {
        val koin = callbacks.getKoin()
        // A null scope falls back to Koin's root scope, and the qualifier and parameters pass
        // through unchanged.
        return (scope ?: koin.rootScope).get(clazz = ExternalLinkOpener::class, qualifier = qualifier, parameters = parametersDefinition)
    }
}
