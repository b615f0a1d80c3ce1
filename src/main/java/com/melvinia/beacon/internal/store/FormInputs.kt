package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField

/**
 * Actions of the contact form.
 */
sealed class FormInputs : StoreAction {

    /** Sends the form with these values. */
    data class ContactFormInput(val values: FormFieldValues) : FormInputs()

    /** The form screen opened: loads the form. */
    object Created : FormInputs()

    /** The form screen came back from another screen: shows the form again. */
    object ActivityResult : FormInputs()

    object ReloadAction : FormInputs()

    object AttachmentClicked : FormInputs()

    data class AttachmentsChanged(val uris: List<String>) : FormInputs()

    data class CustomFieldChanged(val field: BeaconCustomField, val value: BeaconCustomFieldValue) : FormInputs()

    data class NameChanged(val name: String) : FormInputs()

    data class SubjectChanged(val subject: String) : FormInputs()

    data class EmailChanged(val email: String) : FormInputs()

    data class MessageChanged(val message: String) : FormInputs()

    /** The form screen was left: keeps these values as the draft. */
    data class Paused(val formValues: FormFieldValues) : FormInputs()
}
