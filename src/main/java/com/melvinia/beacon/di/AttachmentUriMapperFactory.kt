/*
 * Builds an AttachmentUriMapper for Koin from the Android Context alone; the scope's other
 * definitions and any lookup parameters are not read.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.attachment.download.AttachmentUriMapper
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class AttachmentUriMapperFactory private constructor() :
    Function2<Scope, DefinitionParameters, AttachmentUriMapper> {
    override fun invoke(
        scope: Scope,
        parameterHolder: DefinitionParameters,
    ): AttachmentUriMapper = AttachmentUriMapper(context = scope.androidContext())

    companion object {
        // Single stateless instance handed to a module as the definition lambda; the private
        // constructor is only called here.
        val instance = AttachmentUriMapperFactory()
    }
}
