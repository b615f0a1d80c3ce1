package com.melvinia.beacon.di

import com.melvinia.beacon.errors.ActivityLifecycleListener
import com.melvinia.beacon.errors.CoreRequestConfig
import org.koin.core.module.Module

internal object ConfigModule {
    fun Module.declareConfigDefinitions() {
        // Built lazily on first request, then one instance is shared by every caller.
        single<ActivityLifecycleListener> { CoreRequestConfig() }
    }
}
