package com.melvinia.beacon.di

import com.melvinia.beacon.attachment.download.AttachmentUploader
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates an AttachmentUploader from the scope's API and the Context that KoinStartConfigurer sets
 * with androidContext. Definition parameters passed at lookup are not used.
 */
internal class AttachmentUploaderFactory private constructor() :
    Function2<Scope, DefinitionParameters, AttachmentUploader> {
    override fun invoke(
        scope: Scope,
        parameterHolder: DefinitionParameters,
    ): AttachmentUploader =
        AttachmentUploader(
            apiClient = scope.get(),
            context = scope.androidContext(),
        )

    companion object {
        val instance = AttachmentUploaderFactory()
    }
}
