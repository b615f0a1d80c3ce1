/*
 * Adds the domain-layer definitions to a Koin module through a private extension that invoke
 * calls. Each is a factory, so every get builds a new instance, with the lambda passing the scope
 * and parameters to the matching factory object.
 */
package com.melvinia.beacon.di

import org.koin.core.module.Module

internal object DomainFactoriesModule : Function1<Module, Unit> {

    override fun invoke(module: Module) {
        module.declareDomainFactories()
    }

    private fun Module.declareDomainFactories() {
        factory {
            ConfigLoaderFactory.instance.invoke(this, it)
        }

        factory {
            SuggestionsFactory.instance.invoke(this, it)
        }

        factory {
            MessageSenderFactory.instance.invoke(this, it)
        }

        // Each factory's return type is the type Koin registers the definition under. Asking for any
        // other type finds nothing.
        factory {
            AttachmentUploaderFactory.instance.invoke(this, it)
        }

        factory {
            AttachmentUriMapperFactory.instance.invoke(this, it)
        }

        factory {
            ConversationReplySenderFactory.instance.invoke(this, it)
        }

        factory {
            ConversationDataSourceFactory.instance.invoke(this, it)
        }

        // The use case below resolves this repository, which resolves the data source above; Koin
        // looks them up at get time, so declaration order does not matter.
        factory {
            ConversationRepositoryFactory.invoke(this, it)
        }

        factory {
            ConversationUseCaseFactory.invoke(this, it)
        }

    }
}
