/*
 * Applies Beacon's setup to the KoinApplication that startKoin creates: it registers the Android
 * Context, enables Koin's Android logger and loads the given modules.
 */
package com.melvinia.beacon.di

import android.content.Context
import com.melvinia.beacon.di.KoinInitialiser.KoinSingleton
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.module.Module

internal class KoinStartConfigurer(
    private val modules: Iterable<Module>,
    private val initialiser: KoinSingleton,
    private val context: Context,
) {

    fun configure(application: KoinApplication) {
        // Makes androidContext() calls in definitions such as AttachmentUriMapperFactory return
        // this Context.
        application.androidContext(context)
        application.androidLogger()
        application.modules(modules.toList())
    }
}
