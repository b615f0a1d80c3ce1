/*
 * Builds a DownloadActionDispatcher whose service is resolved from the Koin scope by type.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.attachment.download.DownloadActionDispatcher
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object DownloadActionDispatcherFactory : (Scope, DefinitionParameters) -> DownloadActionDispatcher {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): DownloadActionDispatcher {
        // The definition parameters are ignored, so every dispatcher gets the same kind of service
        // lookup.
        return DownloadActionDispatcher(
            service = scope.get()
        )
    }
}
