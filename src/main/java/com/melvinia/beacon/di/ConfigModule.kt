/*
 * Adds one shared ActivityAttachmentTracker to a Koin module, bound only as
 * ActivityLifecycleListener, so consumers must request that interface type.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.errors.ActivityAttachmentTracker
import com.melvinia.beacon.errors.ActivityLifecycleListener
import org.koin.core.module.Module

internal object ConfigModule {
    fun Module.declareConfigDefinitions() {
        single<ActivityLifecycleListener> { ActivityAttachmentTracker() }
    }
}
