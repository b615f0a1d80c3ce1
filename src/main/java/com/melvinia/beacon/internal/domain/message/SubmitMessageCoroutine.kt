/*
 * Builds the submit block the reducer runs: it first publishes EmptyState, and ends by publishing
 * either the validation result, the send result or an error state.
 */
package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.attachment.download.AttachmentException
import com.melvinia.beacon.internal.store.BeaconViewState
import com.melvinia.beacon.internal.store.FormInputs.ContactFormInput
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

// Validates the form; when valid, stores the contact details, attaches files and sends the message.
internal fun ContactFormReducer.submitMessage(form: ContactFormInput): suspend CoroutineScope.() -> Unit = {
    setState(ViewState.EmptyState)
    val verifiedForm = validateForm(form.values)
    if (!verifiedForm.first) {
        // Invalid input stops here: nothing is stored, uploaded or sent.
        applyValidationResult(verifiedForm.second)
    } else {
        try {
            // The logged-in email and a non-empty stored name win over the typed values; the two
            // flags report which fields validation found present.
            syncVisitorContact(
                if (datastore.isLoggedIn()) datastore.getEmail() else form.values.email,
                if (datastore.getName().length > 0) datastore.getName() else form.values.name,
                !verifiedForm.second.emailMissing,
                !verifiedForm.second.nameMissing
            )
            // Upload results overwrite the form's attachments, so sending carries them.
            form.values.attachments = withContext(ioContext) {
                uploadMessageAttachments()
            }
            val sent = withContext(ioContext) {
                sendContactForm(form)
            }
            // Only Completed clears the draft; any other result keeps it for a retry.
            if (BeaconViewState.Completed == sent) {
                datastore.clearContactFormDraft()
            }
            setState(sent)
        } catch (throwable: Throwable) {
            // Attachment failures show the attachment's own API error; all others become Failed.
            val errorState: BeaconViewState = if (throwable is AttachmentException) {
                BeaconViewState.ApiErrorState(throwable.attachment.error)
            } else {
                BeaconViewState.Failed(throwable)
            }
            setState(errorState)
        }
    }
}
