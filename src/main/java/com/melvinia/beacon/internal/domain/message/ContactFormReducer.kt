package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.attachment.download.AttachmentUploader
import com.melvinia.beacon.attachment.download.AttachmentUriMapper
import com.melvinia.beacon.core.data.ArticleSearchRepository
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.extensions.isValidForEmail
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.internal.store.AttachmentAction.SendMessageAction
import com.melvinia.beacon.internal.store.AttachmentAction.UpdateAttachmentAction
import com.melvinia.beacon.internal.store.AttachmentFile
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.AttachmentState.AttachmentError
import com.melvinia.beacon.internal.store.BaseStore
import com.melvinia.beacon.internal.store.CommonAction.Save
import com.melvinia.beacon.internal.store.ContactFormAction.ContactFormInput
import com.melvinia.beacon.internal.store.ContactFormAction.CustomFieldChanged
import com.melvinia.beacon.internal.store.ContactFormAction.EmailChanged
import com.melvinia.beacon.internal.store.ContactFormAction.LoadForm
import com.melvinia.beacon.internal.store.ContactFormAction.MessageChanged
import com.melvinia.beacon.internal.store.ContactFormAction.NameChanged
import com.melvinia.beacon.internal.store.ContactFormAction.RefreshForm
import com.melvinia.beacon.internal.store.ContactFormAction.ReloadAction
import com.melvinia.beacon.internal.store.ContactFormAction.SaveDraft
import com.melvinia.beacon.internal.store.ContactFormAction.SubjectChanged
import com.melvinia.beacon.internal.store.ContactFormAction.Submit
import com.melvinia.beacon.internal.store.ContactFormState.Completed
import com.melvinia.beacon.internal.store.ContactFormState.Loaded
import com.melvinia.beacon.internal.store.FormFieldValues
import com.melvinia.beacon.internal.store.MissingFields
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewEvent.Reloaded
import com.melvinia.beacon.internal.store.ViewEvent.Submitted
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.internal.store.ViewState.Empty
import com.melvinia.beacon.internal.store.attachmentsOf
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.emptyPreFilledForm
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Store for the contact form that keeps the loaded form, validates fields as they change, tracks
 * attachments and saves drafts to the datastore.
 */
internal class ContactFormReducer(
    private val datastore: BeaconDatastore,
    internal val repository: ArticleSearchRepository,
    private val createConversation: MessageSender,
    private val attachmentUploader: AttachmentUploader,
    private val resolveUrisToAttachmentUseCase: AttachmentUriMapper,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseStore() {

    /**
     * Set only once the form has loaded; every handler except refreshForm reads it unchecked and
     * throws if an action arrives before loading.
     */
    private lateinit var form: Loaded

    private fun getMissingRequiredFields(
        customFields: Map<BeaconCustomField, BeaconCustomFieldValue>
    ): ArrayList<BeaconCustomField> {
        val missingCustomFields = ArrayList<BeaconCustomField>()

        customFields.keys.forEach {
            val value = customFields[it]
            val customField = it

            // A required field counts as missing when its value equals the empty value or its text
            // is blank, so whitespace alone does not satisfy it.
            if ((value == emptyCustomFieldValue() || value?.value.isNullOrBlank()) &&
                customField.required
            ) {
                missingCustomFields.add(customField)
            }
        }
        return missingCustomFields
    }

    private fun buildAttachmentMap(form: PreFilledForm) = mutableMapOf<String, AttachmentState>()
        .apply {
            if (form.attachments.isNotEmpty()) {
                // The index counts every pending attachment, skipped ones included: with three
                // files where the second is 12 MB, only the first and third are kept.
                resolveUrisToAttachmentUseCase
                    .toPendingAttachments(form.attachments)
                    .forEachIndexed { index, pendingAttachment ->
                        // Skips attachments beyond the count limit and files of 10 MB or more
                        if (index < maxAttachments && pendingAttachment.file.size < 10485760L) {
                            this[pendingAttachment.id] =
                                AttachmentState.UploadedAttachment(AttachmentFile.AttachmentAdded(pendingAttachment))
                        }
                    }
            }
        }

    /**
     * A saved draft wins over the pre-filled form, so reopening restores the visitor's own input
     * rather than the host's defaults.
     */
    private fun resolveInitialForm(): PreFilledForm =
        when {
            datastore.contactFormDraft != emptyPreFilledForm() -> datastore.contactFormDraft
            datastore.preFilledForm != emptyPreFilledForm() -> datastore.preFilledForm
            else -> emptyPreFilledForm()
        }

    /**
     * Returns the overall validity together with the detail, so callers can show which fields
     * failed.
     */
    private fun validateForm(form: FormFieldValues): Pair<Boolean, MissingFields> {
        val missingCustomFields = getMissingRequiredFields(form.customFields)
        val nameMissing = when {
            // A name already in the datastore satisfies the name field even when the form's field
            // is blank.
            datastore.name.isNotEmpty() -> false
            else -> this.form.formConfig.showName && form.name.isBlank()
        }
        val subjectMissing = this.form.formConfig.showSubject && form.subject.isBlank()
        val messageMissing = form.message.isBlank()
        // Logged-in users need no email; everyone else needs one that passes the email check.
        val emailMissing = !datastore.isLoggedIn && form.email.isValidForEmail().not()
        val missingFields = MissingFields(
            nameMissing = nameMissing,
            subjectMissing = subjectMissing,
            messageMissing = messageMissing,
            emailMissing = emailMissing,
            missingCustomFields = missingCustomFields
        )

        return missingFields.isFormValid() to missingFields
    }

    private fun applyValidationResult(missingFields: MissingFields) {
        this.form = this.form.copy(
            missingFields = missingFields,
            isValid = missingFields.isFormValid()
        )

        emit(this.form)
    }

    /**
     * Visitors may set both email and name; other users only the name.
     */
    private fun syncVisitorContact(email: String, name: String, isEmailValid: Boolean, isNameValid: Boolean) {
        when {
            datastore.isVisitor -> {
                if (isEmailValid) setEmailIfValid(email)
                if (isNameValid) setName(name)
            }
            else -> if (isNameValid) setName(name)
        }
    }

    /**
     * An invalid email never overwrites the stored one.
     */
    private fun setEmailIfValid(email: String) {
        if (email.isValidForEmail()) {
            datastore.email = email
        }
    }

    private fun setName(name: String) {
        datastore.name = name
    }

    private fun updateFormValidation(isValid: Boolean, missingFields: MissingFields) {
        form = form.copy(
            missingFields = missingFields,
            isValid = isValid
        )
        emit(form)
    }

    /**
     * Optional fields are always valid, even when empty.
     */
    private fun isCustomFieldValid(field: BeaconCustomField, value: BeaconCustomFieldValue): Boolean {
        return (value != emptyCustomFieldValue() && value.value.isNotEmpty()) ||
            field.required.not()
    }

    private fun storeCustomFieldValue(field: BeaconCustomField, value: BeaconCustomFieldValue) {
        form.customFieldValues[field.id] = value.value
    }

    /**
     * The value is stored even when invalid; the missing list changes only when the field's state
     * flips, so repeated edits do not add duplicates.
     */
    private fun updateCustomField(field: BeaconCustomField, value: BeaconCustomFieldValue) {
        storeCustomFieldValue(field, value)
        val isValid = isCustomFieldValid(field, value)
        var missingFields: MissingFields? = null
        if (isValid) {
            // Matched by id, not by equality, so a field object with different contents still
            // counts as the same field.
            val missingField = form.missingFields.missingCustomFields.firstOrNull { it.id == field.id }
            if (missingField != null) {
                val missingCustomFields = form.missingFields.missingCustomFields.toMutableList()
                missingCustomFields.remove(missingField)
                missingFields = form.missingFields.copy(missingCustomFields = missingCustomFields)
            }
        } else {
            val missingField = form.missingFields.missingCustomFields.firstOrNull { it.id == field.id }
            if (missingField == null) {
                val missingCustomFields = form.missingFields.missingCustomFields.toMutableList()
                missingCustomFields.add(field)
                missingFields = form.missingFields.copy(missingCustomFields = missingCustomFields)
            }
        }
        val isFormValid = form.missingFields.isFormValid()
        updateFormValidation(isFormValid, missingFields ?: form.missingFields)
    }

    private fun updateEmail(email: String) {
        val emailMissing = !datastore.isLoggedIn && !email.isValidForEmail()
        val missingFields = form.missingFields.copy(emailMissing = emailMissing)
        updateFormValidation(missingFields.isFormValid(), missingFields)
    }

    private fun updateMessageValidation(message: String) {
        val missingFields = form.missingFields.copy(messageMissing = message.isBlank())
        updateFormValidation(missingFields.isFormValid(), missingFields)
    }

    private fun updateNameValidation(name: String) {
        val missingFields = form.missingFields.copy(
            nameMissing = form.formConfig.showName && name.isBlank()
        )
        updateFormValidation(missingFields.isFormValid(), missingFields)
    }

    private fun updateSubjectValidation(subject: String) {
        val missingFields = form.missingFields.copy(
            subjectMissing = form.formConfig.showSubject && subject.isBlank()
        )
        updateFormValidation(missingFields.isFormValid(), missingFields)
    }

    /**
     * A loaded form is re-emitted as is; only the first request starts loading on the UI context.
     */
    private fun refreshForm() {
        if (::form.isInitialized) {
            emit(form)
        } else {
            GlobalScope.launch(uiContext) {
                LoadContactFormCoroutine(this@ContactFormReducer).invoke()
            }
        }
    }

    suspend fun uploadAttachments(): List<String> =
        attachmentUploader.uploadAttachments(form.attachments.attachmentsOf())

    /**
     * Actions this store does not handle emit Empty.
     */
    override fun reduce(action: StoreAction, previousState: ViewState) {
        when (action) {
            is Submit -> emitEvent(Submitted)
            is ReloadAction -> emitEvent(Reloaded)
            is SendMessageAction -> addAttachment(action)
            is UpdateAttachmentAction -> removeAttachment(action)
            is LoadForm, is RefreshForm -> refreshForm()
            is ContactFormInput -> submitConversation(action)
            is NameChanged -> updateNameValidation(action.name)
            is SubjectChanged -> updateSubjectValidation(action.subject)
            is MessageChanged -> updateMessageValidation(action.message)
            is EmailChanged -> updateEmail(action.email)
            is CustomFieldChanged -> updateCustomField(action.field, action.value)
            is SaveDraft -> saveContactFormDraft(action)
            is Save -> setEmailIfValid(action.email)
            else -> emit(Empty)
        }
    }

    /**
     * Only uploaded entries count; removed ones stay in the map as remote entries and free their
     * slot.
     */
    private fun isAttachmentLimitReached(): Boolean {
        val attachments = form.attachments
        val uploadedAttachments = attachments.filter { (_, attachmentFile) ->
            attachmentFile is AttachmentState.UploadedAttachment
        }
        return uploadedAttachments.size == maxAttachments
    }

    /**
     * At the limit the form is left unchanged and an error state is emitted; an attachment with an
     * existing id replaces that entry.
     */
    private fun addAttachment(action: SendMessageAction) {
        val viewState: ViewState = if (isAttachmentLimitReached()) {
            AttachmentError
        } else {
            val map = form.attachments.toMutableMap()
            val attachmentFile = AttachmentFile.AttachmentAdded(action.attachment)
            val uploadedAttachment = AttachmentState.UploadedAttachment(attachmentFile)
            map[action.attachment.id] = uploadedAttachment
            form = form.copy(attachments = map)
            form
        }
        emit(viewState)
    }

    /**
     * The entry is kept but marked removed, so the id stays in the map while no longer counting
     * toward the limit.
     */
    private fun removeAttachment(action: UpdateAttachmentAction) {
        val map = form.attachments.toMutableMap()
        val attachmentFile = AttachmentFile.AttachmentRemoved(action.attachmentId)
        val remoteAttachment = AttachmentState.RemoteAttachment(attachmentFile)
        map[action.attachmentId] = remoteAttachment
        form = form.copy(attachments = map)
        emit(form)
    }

    private fun saveContactFormDraft(action: SaveDraft) {
        // After completion no draft is written, so a sent message is not restored into the form
        // later.
        if (emitted().value != Completed) {
            datastore.contactFormDraft = PreFilledForm(
                action.formValues.name,
                action.formValues.subject,
                action.formValues.message,
                action.formValues.customFieldValues,
                action.formValues.attachments
            )
        }
    }

    private fun submitConversation(action: ContactFormInput) {
        GlobalScope.launch(uiContext) {
            MessageSubmitCoroutine(this@ContactFormReducer, action).invoke()
        }
    }

    /**
     * Shared by every instance, and the same cap is used when pre-filled attachments are trimmed.
     */
    companion object {
        // Highest number of attachments a form keeps
        private var maxAttachments = 3

        fun maxAttachmentCount(): Int = maxAttachments
    }
}
