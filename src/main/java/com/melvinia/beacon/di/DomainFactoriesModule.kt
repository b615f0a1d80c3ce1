package com.melvinia.beacon.di

import com.melvinia.beacon.attachment.download.AttachmentUploader
import com.melvinia.beacon.attachment.download.AttachmentUriMapper
import com.melvinia.beacon.internal.domain.config.ConfigLoader
import com.melvinia.beacon.internal.domain.conversation.reply.ConversationReplySender
import com.melvinia.beacon.internal.domain.conversations.data.ConversationDataSource
import com.melvinia.beacon.internal.domain.conversations.data.ConversationRepository
import com.melvinia.beacon.internal.domain.conversations.data.ConversationUseCase
import com.melvinia.beacon.internal.domain.message.MessageSender
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsUseCase

import org.koin.core.module.Module

internal object DomainFactoriesModule : Function1<Module, Unit> {

    override fun invoke(module: Module) {
        module.declareDomainFactories()
    }

    /**
     * Every entry is a factory, so each lookup builds a new instance and none is shared between
     * consumers.
     */
    private fun Module.declareDomainFactories() {
        factory {
            ConfigFactory.instance.invoke(this, it) as ConfigLoader
        }

        factory {
            SuggestionsFactory.instance.invoke(this, it) as SuggestionsUseCase
        }

        factory {
            MessageFactory.instance.invoke(this, it) as MessageSender
        }

        // Each cast sets the type Koin registers the definition under. Asking for any other type,
        // even the concrete one, finds nothing.
        factory {
            AttachmentUploaderFactory.instance.invoke(this, it) as AttachmentUploader
        }

        factory {
            AttachmentUriMapperFactory.instance.invoke(this, it) as AttachmentUriMapper
        }

        factory {
            ReplyFactory.instance.invoke(this, it) as ConversationReplySender
        }

        factory {
            ConversationsFactory.instance.invoke(this, it) as ConversationDataSource
        }

        // This depends on ConversationDataSource, and ConversationUseCase depends on this.
        // Declaration order does not matter, because resolution happens at lookup time.
        factory {
            ConversationRepositoryFactory.invoke(this, it) as ConversationRepository
        }

        factory {
            ConversationUseCaseFactory.invoke(this, it) as ConversationUseCase
        }

    }
}
