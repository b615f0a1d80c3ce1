/*
 * Sends a reply to a conversation and turns the outcome into a view state. Attachments are
 * uploaded first, and the reply is sent with the uploaded results. Only after that succeeds are
 * the draft cleared, the customer's identity checked and the push subscription made. Any throwable
 * along the way becomes an error state instead of escaping.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.attachment.download.AttachmentUploader
import com.melvinia.beacon.internal.api.BeaconApi
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.FormState
import com.melvinia.beacon.internal.store.ViewState
import java.io.IOException

internal class ConversationReplySender(
    private val apiClient: BeaconApi,
    private val attachmentUploaderUseCase: AttachmentUploader,
    private val datastore: BeaconDatastore,
    private val draftsProvider: BeaconDraftsProvider
) {

    @Throws(IOException::class)
    suspend fun sendReply(
        conversationId: String,
        body: String,
        attachments: List<Attachment>
    ): ViewState {
        // All steps run in order inside one try, so a failed upload or send skips the draft reset
        // and the user's draft is kept. A failure in a later step still returns an error, even
        // though the reply was already sent.
        return try {
            val uploadedAttachments = attachmentUploaderUseCase.uploadAttachments(attachments)
            apiClient.sendReply(
                conversationId,
                body,
                uploadedAttachments
            )
            resetDraft(conversationId)
            identifyCustomer()
            // The device subscribes to the conversation only when a push token is stored.
            if (datastore.pushToken.isNotBlank()) apiClient.subscribeToConversation(conversationId)
            FormState.Initial
        }catch (throwable: Throwable) {
            FormState.ErrorState(throwable)
        }
    }

    private fun resetDraft(conversationId: String) {
        draftsProvider.resetConversationDraft(conversationId)
    }

    private suspend fun identifyCustomer() {
        // The flag stays true while the server reports NOT_CREATED, so the status is fetched again
        // on the next reply. Any other status clears the flag, and later replies skip the fetch.
        if (datastore.shouldIdentifyCustomer) {
            val customerStatus = apiClient.fetchCustomerStatus(datastore.beaconUser)
            datastore.shouldIdentifyCustomer =
                customerStatus == BeaconCustomerStatus.NOT_CREATED
        }
    }
}
