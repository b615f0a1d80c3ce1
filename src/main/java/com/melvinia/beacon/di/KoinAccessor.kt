package com.melvinia.beacon.di

import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.scope.Scope

/**
 * [KoinComponent] that resolves from Beacon's own Koin application once it has been started.
 */
interface KoinAccessor : KoinComponent {

    /**
     * Until KoinInitialiser.start has run, this falls back to the default global lookup of
     * KoinComponent.
     */
    override fun getKoin(): Koin {
        return KoinInitialiser.getKoinApplication()?.koin
            ?: super.getKoin()
    }

    /**
     * The scope lookups resolve in: Beacon declares no narrower scopes, so it is Koin's root scope.
     */
    fun currentScope(): Scope = getKoin().rootScope
}
