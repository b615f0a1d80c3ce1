/*
 * Declares the networking graph as four unnamed Single definitions: one OkHttpClient, the two API
 * services built on it, and the attachment downloader. Each is built when first looked up and then
 * shared, so both services reuse one client and its interceptors. Options(false, false) neither
 * creates entries at start nor lets them override another definition of the same type.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.attachment.download.AttachmentDownloader
import com.melvinia.beacon.internal.api.BeaconUiApiService
import com.melvinia.beacon.internal.core.api.BeaconApiService
import okhttp3.OkHttpClient
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

internal object NetworkModule : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    val okHttpClient = BeanDefinition<OkHttpClient>(null, null, OkHttpClient::class)
    okHttpClient.definition = OkHttpClientFactory
    okHttpClient.kind = Kind.Single
    module.declareDefinition(okHttpClient, Options(false, false))

    val beaconApiService = BeanDefinition<BeaconApiService>(null, null, BeaconApiService::class)
    beaconApiService.definition = BeaconApiServiceFactory
    beaconApiService.kind = Kind.Single
    module.declareDefinition(beaconApiService, Options(false, false))

    val beaconUiApiService = BeanDefinition<BeaconUiApiService>(null, null, BeaconUiApiService::class)
    beaconUiApiService.definition = BeaconUiApiServiceFactory
    beaconUiApiService.kind = Kind.Single
    module.declareDefinition(beaconUiApiService, Options(false, false))

    // The declared type is AttachmentDownloader, while ApiAttachmentDownloaderFactory returns
    // ApiAttachmentDownloader, which must be a subtype.
    val attachmentDownloader = BeanDefinition<AttachmentDownloader>(null, null, AttachmentDownloader::class)
    // ApiAttachmentDownloaderFactory resolves BeaconApi, which MockApiModule declares, so that
    // module has to be loaded alongside this one.
    attachmentDownloader.definition = ApiAttachmentDownloaderFactory
    attachmentDownloader.kind = Kind.Single
    module.declareDefinition(attachmentDownloader, Options(false, false))
  }
}
