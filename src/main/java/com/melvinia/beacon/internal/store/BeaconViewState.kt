package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.model.PreFilledForm

/**
 * States of the contact form.
 */
sealed interface BeaconViewState : ViewState {

    /**
     * The form: its custom fields, the agents shown above it, its options, its attachments keyed by
     * file name, what is missing, and the values it opened with. customFieldValues holds what was
     * entered in the custom fields, by field id.
     */
    data class Loaded(
        val customFields: List<BeaconCustomField>,
        val agents: List<BeaconAgent>,
        val config: BeaconContactForm,
        val attachments: Map<String, AttachmentState>,
        val missingFields: MissingFields,
        val isValid: Boolean,
        val formData: PreFilledForm,
        val customFieldValues: MutableMap<Int, String> = mutableMapOf()
    ) : BeaconViewState {

        val attachmentCount: Int
            get() = attachments.values.count { it is AttachmentState.UploadedAttachment }
    }

    /** The message was sent. */
    object Completed : BeaconViewState

    class Failed(error: Throwable) : ViewState.Failure(error), BeaconViewState

    class LoadFailed(error: Throwable) : ViewState.Failure(error), BeaconViewState

    data class ApiErrorState(val message: String) : BeaconViewState
}
