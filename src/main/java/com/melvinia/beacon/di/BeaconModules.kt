/*
 * Wraps each di object's declarations in a Koin module and exposes them through getters, which
 * Java reaches as static BeaconModules methods; callers pick which modules to load.
 */
@file:JvmName("BeaconModules")

package com.melvinia.beacon.di

import org.koin.dsl.module

/**
 * Singles declared here are built as soon as Koin starts, not on first request.
 */
private val coreModule = module(
    createdAtStart = true
) {
    with(KoinCoreModule) { declareCoreDefinitions() }
}

private val networkModule = module {
    NetworkModule.invoke(this)
}

/**
 * override = true lets these definitions replace an earlier one of the same type, so the module
 * loaded last wins.
 */
private val remoteApiModule = module(override = true) {
    RemoteApiModule.invoke(this)
}

private val mockApiModule = module(override = true) {
    MockApiModule.invoke(this)
}

private val dataModule = module {
    with(DataModule) { declareDataDefinitions() }
}

private val domainModule = module {
    DomainFactoriesModule.invoke(this)
}

private val pushModule = module {
    PushModule.instance.invoke(this)
}

private val reducerViewModelModule = module {
    ReducerViewModelModule.invoke(this)
}

private val configModule = module(override = true) {
    with(ConfigModule) { declareConfigDefinitions() }
}

fun getRemoteApiModule() = remoteApiModule

fun getCoreModule() = coreModule

fun getConfigModule() = configModule

fun getDataModule() = dataModule

fun getReducerViewModelModule() = reducerViewModelModule

fun getMockApiModule() = mockApiModule

fun getNetworkModule() = networkModule

fun getPushModule() = pushModule

fun getDomainModule() = domainModule
