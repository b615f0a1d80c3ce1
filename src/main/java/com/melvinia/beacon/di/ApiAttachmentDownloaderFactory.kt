package com.melvinia.beacon.di

import com.melvinia.beacon.attachment.download.ApiAttachmentDownloader
import com.melvinia.beacon.internal.api.BeaconApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApiAttachmentDownloaderFactory : Function2<Scope, DefinitionParameters, ApiAttachmentDownloader> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): ApiAttachmentDownloader {
    // NetworkModule registers this under AttachmentDownloader, so lookups must use that type, not
    // ApiAttachmentDownloader.
    return ApiAttachmentDownloader(scope.get<BeaconApi>())
  }
}
