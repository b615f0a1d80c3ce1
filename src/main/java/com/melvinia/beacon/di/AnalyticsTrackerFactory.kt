/*
 * Resolves AnalyticsTracker for Koin by returning AnalyticsTracker.DEFAULT, ignoring both the
 * scope and any definition parameters passed in.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.core.services.analytics.AnalyticsTracker

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AnalyticsTrackerFactory : Function2<Scope, DefinitionParameters, AnalyticsTracker> {
    override fun invoke(scope: Scope, params: DefinitionParameters): AnalyticsTracker {
        return AnalyticsTracker.DEFAULT
    }

}
