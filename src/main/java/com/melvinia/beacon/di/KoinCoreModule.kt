/*
 * Declares the core Koin singletons, each delegating to a factory object that receives the scope
 * and parameters.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.common.ExternalLinkOpener
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.core.data.ArticleSearchRepository
import com.melvinia.beacon.core.services.analytics.AnalyticsTracker
import com.squareup.moshi.Moshi
import org.koin.core.module.Module

internal object KoinCoreModule {
    fun Module.declareCoreDefinitions() {
        // Inside a definition lambda, this is the Koin Scope and it is the DefinitionParameters,
        // matching the factory objects' (Scope, DefinitionParameters) shape.
        single<Moshi> { MoshiFactory.invoke(this, it) }
        single<BeaconStringResolver> { BeaconStringResolverFactory.invoke(this, it) }
        single<BeaconColours> { ConfigBeaconColoursFactory.invoke(this, it) }
        single<ArticleSearchRepository> { ApiArticleSearchRepositoryFactory.invoke(this, it) }
        // Each single is built once on first request and then shared by all callers.
        single<AnalyticsTracker> { AnalyticsTrackerFactory.invoke(this, it) }
        // A factory definition, unlike the singles above, builds a new ExternalLinkOpener on
        // every request, so callers never share one instance.
        factory<ExternalLinkOpener> { ExternalLinkOpenerFactory.invoke(this, it) }
    }
}
