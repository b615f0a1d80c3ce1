package com.melvinia.beacon.di

import com.melvinia.beacon.attachment.download.AttachmentDownloader2
import com.melvinia.beacon.internal.api.BeaconApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApiRepositoryFactory : Function2<Scope, DefinitionParameters, AttachmentDownloader2> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): AttachmentDownloader2 {
    // NetworkModule registers this under AttachmentDownloader, so lookups must use that type, not
    // AttachmentDownloader2.
    return AttachmentDownloader2(scope.get<BeaconApi>())
  }
}
