/*
 * Starts Beacon's own Koin application at most once and chooses its modules. start builds the
 * module list, hands it with the Context to KoinStartConfigurer, and stores the result, which
 * KoinAccessor reads through getKoinApplication and uses in place of the global Koin once it is
 * set.
 */
package com.melvinia.beacon.di

import android.content.Context
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import timber.log.Timber

interface KoinInitialiser {

    companion object KoinSingleton {
        /**
         * Null until the first start finishes; nothing here clears it, so later start calls do
         * nothing.
         */
        private var koinApplication: KoinApplication? = null
        private val lock = Any()

        fun getKoinApplication(): KoinApplication? = koinApplication

        fun start(context: Context) {
            synchronized(lock) {
                // The null check runs inside the lock, so repeated or concurrent start calls build
                // the module list and start Koin only once.
                if (koinApplication == null) {
                    koinApplication = startKoin(
                        KoinStartConfigurer(
                            loadModules(context),
                            this,
                            context,
                        )::configure,
                    )
                }
            }
        }

        /**
         * Load Beacon Chat Modules with reflection if present, else fall back to
         * [Modules].
         */
        private fun loadModules(context: Context): Iterable<Module> {
            // The chat module set is used only when that class loads and casts to Modules; any
            // Exception, such as a missing class or a failed cast, falls back to the default list.
            return try {
                (
                    context.classLoader
                        .loadClass("com.melvinia.beacon.internal.inject.ChatModules")
                        .newInstance() as Modules
                    )
                    .getModules()
            } catch (e: Exception) {
                Timber.w("Beacon Chat not loaded as the Module is not present. " + e.message)
                Modules().getModules()
            }
        }
    }

    open class Modules {

        open fun getModules(): Iterable<Module> {
            // Default set of eight modules; a subclass such as the reflectively loaded one can
            // return its own list instead.
            return listOf(
                getCoreModule(),
                getNetworkModule(),
                getDataModule(),
                getDomainModule(),
                getPushModule(),
                getReducerViewModelModule(),
                selectBuildModule(),
                getConfigModule(),
            )
        }

        // build type of this build
        private fun selectBuildModule() = when ("release") {
            "mock" -> {
                getMockApiModule()
            }
            else -> {
                // Remote API module, the branch chosen for the "release" value matched above.
                getRemoteApiModule()
            }
        }
    }
}
