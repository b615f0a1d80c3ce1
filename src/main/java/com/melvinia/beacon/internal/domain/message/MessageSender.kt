/*
 * Sends a contact-form message through the API and reports the outcome as a view state.
 * sendMessage drops placeholder custom fields, prefers a stored name over the typed one, posts the
 * message, records it in analytics, refreshes whether the customer needs identifying, and
 * subscribes to push updates for the new conversation.
 */
package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.core.services.analytics.AnalyticsTracker
import com.melvinia.beacon.internal.api.BeaconApi
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.internal.push.PushSubscriptionDelegate
import com.melvinia.beacon.internal.store.BeaconViewState
import com.melvinia.beacon.internal.store.FormInputs
import com.melvinia.beacon.internal.store.ViewState
import java.io.IOException

class MessageSender internal constructor(
    private val apiClient: BeaconApi,
    private val pushSubscriptionDelegate: PushSubscriptionDelegate,
    private val datastore: BeaconDatastore,
    private val tracker: AnalyticsTracker
) {

    /**
     * Keeps each field value that differs from the empty placeholder, in key iteration order; if
     * every field is a placeholder the list is empty.
     */
    private fun customFieldValues(formInput: FormInputs.ContactFormInput): List<BeaconCustomFieldValue> {
        val values = ArrayList<BeaconCustomFieldValue>()
        for (field in formInput.values.fields.keys) {
            val value = formInput.values.fields[field]
            // Fields still holding the empty placeholder are not sent
            if (value != emptyCustomFieldValue()) {
                values.add(value!!)
            }
        }
        return values
    }

    @Throws(IOException::class)
    suspend fun sendMessage(formInput: FormInputs.ContactFormInput): ViewState {
        // Every step shares one try, so a failure anywhere, even in the customer check or push
        // subscription after the message is sent, returns Failed with that throwable.
        return try {
            val customFields = customFieldValues(formInput)

            val attachments = tracker.pendingEvents()

            // A non-empty stored name replaces the typed one; an empty stored name keeps the
            // form's name.
            val formInputWithName = formInput.values.copy(
                name = if (datastore.getName().isNotEmpty()) datastore.getName() else formInput.values.name
            )

            val conversationId =
                apiClient.sendMessage(formInputWithName, customFields, attachments)
            tracker.trackMessageSent()

            identifyCustomer()
            pushSubscriptionDelegate.subscribeToConversation(conversationId)

            BeaconViewState.Completed
        } catch (throwable: Throwable) {
            BeaconViewState.Failed(throwable)
        }
    }

    /**
     * Sets shouldIdentifyCustomer to true only when the API reports the stored user as
     * NOT_CREATED, and to false otherwise.
     */
    private suspend fun identifyCustomer() {
        datastore.shouldIdentifyCustomer = BeaconCustomerStatus.NOT_CREATED ==
            apiClient.fetchCustomerStatus(datastore.getBeaconUser())
    }
}
