/*
 * Adds storage singletons to a Koin module; three depend on androidContext(), so Koin must be
 * started with an Android context first.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.common.cookies.PreferencesCookieDatastore
import com.melvinia.beacon.internal.common.cookies.CookieStore
import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object DataModule {
    fun Module.declareDataDefinitions() {
        // Koin calls Beacon.datastore() once, on first resolution, and then reuses that result.
        single<BeaconDatastore> { Beacon.datastore() }
        single<CookieDatastore> { PreferencesCookieDatastore(androidContext()) }
        // get() fills CookieStore's constructor argument by type from the same Koin setup.
        single<CookieStore> { CookieStore(get()) }
        single<BeaconDraftsProvider> { BeaconDraftsProvider(androidContext()) }
    }
}
