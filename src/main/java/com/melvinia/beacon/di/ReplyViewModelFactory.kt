/*
 * Builds a ReplyViewModel for Koin by resolving its three collaborators, ConversationReplySender,
 * BeaconDatastore and BeaconDraftsProvider, from the scope's Koin container. The
 * DefinitionParameters argument is accepted to match the definition signature but is not used.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.domain.conversation.reply.ConversationReplySender
import com.melvinia.beacon.internal.domain.conversation.reply.ReplyViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReplyViewModelFactory : Function2<Scope, DefinitionParameters, com.melvinia.beacon.internal.domain.conversation.reply.ReplyViewModel> {
    /**
     * Each lookup is by class alone, with null qualifier and parameters; if one yields null, the
     * elvis throws IllegalStateException naming the scope instead of passing null.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ReplyViewModel =
        ReplyViewModel(
            sendReplyUseCase = (scope.getKoin().get<ConversationReplySender>(
                com.melvinia.beacon.internal.domain.conversation.reply.ConversationReplySender::class,
                null,
                null
            ) ?: error("$scope is not registered - Koin is null")),
            datastore = (scope.getKoin().get<BeaconDatastore>(
                com.melvinia.beacon.BeaconDatastore::class,
                null,
                null
            ) ?: error("$scope is not registered - Koin is null")),
            draftsProvider = (scope.getKoin().get<BeaconDraftsProvider>(
                com.melvinia.beacon.internal.core.data.BeaconDraftsProvider::class,
                null,
                null
            ) ?: error("$scope is not registered - Koin is null"))
        )
}
