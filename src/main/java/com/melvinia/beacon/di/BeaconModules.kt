@file:JvmName("BeaconModules")

package com.melvinia.beacon.di

import org.koin.dsl.module

/**
 * Created at start: its singletons are built when Koin starts, not on first lookup.
 */
private val primaryModule = module(
    createdAtStart = true
) {
    with(KoinCoreModule) { declareCoreDefinitions() }
}

private val storageModule = module {
    NetworkModule.invoke(this)
}

/**
 * override = true lets these definitions replace earlier ones of the same type without a conflict
 * error.
 */
private val uiModule = module(override = true) {
    ApiSingletonModule.invoke(this)
}

private val sessionModule = module(override = true) {
    ApiModule.invoke(this)
}

private val networkModule = module {
    with(DataModule) { declareDataDefinitions() }
}

private val domainModule = module {
    DomainFactoriesModule.invoke(this)
}

private val presenterModule = module {
    PushModule.instance.invoke(this)
}

private val repositoryModule = module {
    ReducerViewModelModule.invoke(this)
}

private val contextModule = module(override = true) {
    with(ConfigModule) { declareConfigDefinitions() }
}

/**
 * Getter names differ from the modules they return; this one returns uiModule.
 */
fun getPrimaryModule() = uiModule

fun getStorageModule() = primaryModule

fun getUiModule() = contextModule

fun getSessionModule() = networkModule

fun getRepositoryModule() = repositoryModule

fun getSessionModuleSingleton() = sessionModule

fun getStorageModuleSingleton() = storageModule

fun getPresenterModule() = presenterModule

fun getDomainModule() = domainModule
