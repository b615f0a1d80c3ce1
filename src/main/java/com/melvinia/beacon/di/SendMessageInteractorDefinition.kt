/*
 * Assembles the ContactFormReducer for Koin from five dependencies taken from the scope: the
 * datastore, the article search repository, a message sender, an attachment uploader and a mapper
 * from URIs to attachments.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.core.data.ArticleSearchRepository
import com.melvinia.beacon.attachment.download.AttachmentUploader
import com.melvinia.beacon.attachment.download.AttachmentUriMapper
import com.melvinia.beacon.internal.domain.message.ContactFormReducer
import com.melvinia.beacon.internal.domain.message.MessageSender
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SendMessageInteractorDefinition : (Scope, DefinitionParameters) -> ContactFormReducer {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ContactFormReducer {
        // Each dependency is resolved by type; the MessageSender is passed as createConversation
        // and the AttachmentUriMapper as resolveUrisToAttachmentUseCase, so the parameter names
        // differ from the type names.
        return ContactFormReducer(
            datastore = scope.get<BeaconDatastore>(),
            repository = scope.get<ArticleSearchRepository>(),
            createConversation = scope.get<MessageSender>(),
            attachmentUploader = scope.get<AttachmentUploader>(),
            resolveUrisToAttachmentUseCase = scope.get<AttachmentUriMapper>()
        )
    }
}
