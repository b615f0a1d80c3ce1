/*
 * Drives a contact form as a store: reduce routes each StoreAction to a helper, and most helpers
 * copy the loaded form, reassign it and publish it through setState. Field edits update only their
 * own flag in missingFields, while validateForm recomputes every flag at once. Attachments are
 * tracked in a map keyed by file name and capped at maxAttachments. Drafts and visitor contact
 * details are written to the datastore. Loading and submission run in GlobalScope on uiContext,
 * and any helper that reads form needs it assigned first.
 */
package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.attachment.download.AttachmentUploader
import com.melvinia.beacon.attachment.download.AttachmentUriMapper
import com.melvinia.beacon.core.data.ArticleSearchRepository
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.extensions.isValidForEmail
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.internal.store.DownloadAction.AddAttachmentAction
import com.melvinia.beacon.internal.store.DownloadAction.RemoveAttachmentAction
import com.melvinia.beacon.internal.store.AttachmentFile
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.AttachmentState.AttachmentError
import com.melvinia.beacon.internal.store.BaseStore
import com.melvinia.beacon.internal.store.StoreAction.SetEmail
import com.melvinia.beacon.internal.store.FormInputs.ContactFormInput
import com.melvinia.beacon.internal.store.FormInputs.CustomFieldChanged
import com.melvinia.beacon.internal.store.FormInputs.EmailChanged
import com.melvinia.beacon.internal.store.FormInputs.Created
import com.melvinia.beacon.internal.store.FormInputs.MessageChanged
import com.melvinia.beacon.internal.store.FormInputs.NameChanged
import com.melvinia.beacon.internal.store.FormInputs.ActivityResult
import com.melvinia.beacon.internal.store.FormInputs.ReloadAction
import com.melvinia.beacon.internal.store.FormInputs.Paused
import com.melvinia.beacon.internal.store.FormInputs.SubjectChanged
import com.melvinia.beacon.internal.store.FormInputs.AttachmentClicked
import com.melvinia.beacon.internal.store.BeaconViewState.Completed
import com.melvinia.beacon.internal.store.BeaconViewState.Loaded
import com.melvinia.beacon.internal.store.FormFieldValues
import com.melvinia.beacon.internal.store.MissingFields
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ComposeEvent.OpenFileSelector
import com.melvinia.beacon.internal.store.ViewEvent.Reloaded
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.internal.store.ViewState.Idle
import com.melvinia.beacon.internal.store.attachmentsOf
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.emptyPreFilledForm
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ContactFormReducer(
    internal val datastore: BeaconDatastore,
    internal val repository: ArticleSearchRepository,
    internal val createConversation: MessageSender,
    private val attachmentUploader: AttachmentUploader,
    private val resolveUrisToAttachmentUseCase: AttachmentUriMapper,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    internal val ioContext: CoroutineContext = Dispatchers.IO
) : BaseStore() {

    /**
     * lateinit, so any read before the first assignment throws
     * UninitializedPropertyAccessException; refreshForm checks isInitialized for this reason.
     */
    internal lateinit var form: Loaded

    private fun getMissingRequiredFields(
        customFields: Map<BeaconCustomField, BeaconCustomFieldValue>
    ): ArrayList<BeaconCustomField> {
        // Collects the required custom fields whose value is absent, equal to the empty value, or
        // blank.
        val missingCustomFields = ArrayList<BeaconCustomField>()

        customFields.keys.forEach { customField ->
            val value = customFields[customField]

            // A null value (key without entry) counts as blank through the safe call, so a
            // required field mapped to nothing is reported missing.
            if ((value == emptyCustomFieldValue() || value?.value.isNullOrBlank()) &&
                customField.required
            ) {
                missingCustomFields.add(customField)
            }
        }
        return missingCustomFields
    }

    /**
     * The index counts every pending attachment, including skipped ones, so an oversized file
     * still uses a slot: with four pending files where the second is 12 MB, indexes 0 and 2 are
     * kept and 3 is dropped, leaving two entries. Files sharing a name overwrite each other.
     */
    internal fun buildAttachmentMap(form: PreFilledForm) = mutableMapOf<String, AttachmentState>()
        .apply {
            if (form.attachments.isNotEmpty()) {
                resolveUrisToAttachmentUseCase
                    .toPendingAttachments(form.attachments)
                    .forEachIndexed { index, pendingAttachment ->
                        // Skips attachments beyond the count limit and files of 10 MB or more
                        if (index < maxAttachments && pendingAttachment.source.size < 10485760L) {
                            this[pendingAttachment.fileName] =
                                AttachmentState.UploadedAttachment(AttachmentFile.AttachmentAdded(pendingAttachment))
                        }
                    }
            }
        }

    /**
     * A saved draft takes precedence over the pre-filled form; a value equal to
     * emptyPreFilledForm() is treated as unset and falls through.
     */
    internal fun resolveInitialForm(): PreFilledForm =
        when {
            datastore.contactFormDraft != emptyPreFilledForm() -> datastore.contactFormDraft
            datastore.preFilledForm != emptyPreFilledForm() -> datastore.preFilledForm
            else -> emptyPreFilledForm()
        }

    /**
     * Returns completeness together with the full set of flags. The parameter shadows the
     * property, so this.form is used for config, which must already be assigned.
     */
    internal fun validateForm(form: FormFieldValues): Pair<Boolean, MissingFields> {
        val missingCustomFields = getMissingRequiredFields(form.fields)
        val nameMissing = when {
            // A name already stored in the datastore satisfies the name requirement even when the
            // form's name is blank.
            datastore.name.isNotEmpty() -> false
            else -> this.form.config.showName && form.name.isBlank()
        }
        val subjectMissing = this.form.config.showSubject && form.subject.isBlank()
        val messageMissing = form.message.isBlank()
        // Logged-in users never have a missing email; everyone else needs one that passes
        // isValidForEmail.
        val emailMissing = !datastore.isLoggedIn && form.email.isValidForEmail().not()
        val missingFields = MissingFields(
            nameMissing = nameMissing,
            subjectMissing = subjectMissing,
            messageMissing = messageMissing,
            emailMissing = emailMissing,
            missingRequiredCustomFields = missingCustomFields
        )

        return missingFields.isComplete to missingFields
    }

    /**
     * Replaces every missing-field flag at once, unlike the per-field updaters, which change only
     * their own flag.
     */
    internal fun applyValidationResult(missingFields: MissingFields) {
        this.form = this.form.copy(
            missingFields = missingFields,
            isValid = missingFields.isComplete
        )

        setState(this.form)
    }

    /**
     * The name is written for any user when isNameValid is true. The email is written only for
     * visitors, and only if it also passes isValidForEmail inside setEmailIfValid.
     */
    internal fun syncVisitorContact(email: String, name: String, isEmailValid: Boolean, isNameValid: Boolean) {
        when {
            datastore.isVisitor -> {
                if (isEmailValid) setEmailIfValid(email)
                if (isNameValid) setName(name)
            }
            else -> if (isNameValid) setName(name)
        }
    }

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
        setState(form)
    }

    /**
     * Mirrors the missing-field test in getMissingRequiredFields: a field that is not required is
     * valid even when empty.
     */
    private fun isCustomFieldValid(field: BeaconCustomField, value: BeaconCustomFieldValue): Boolean {
        return (value != emptyCustomFieldValue() && value.value.isNotBlank()) ||
            field.required.not()
    }

    private fun storeCustomFieldValue(field: BeaconCustomField, value: BeaconCustomFieldValue) {
        // Writes into the existing map in place rather than copying form, so the value becomes
        // visible only when updateFormValidation publishes the form.
        form.customFieldValues[field.id] = value.value
    }

    /**
     * Keeps missingRequiredCustomFields free of duplicates by matching on id: a valid field is
     * removed only if listed, and an invalid one is added only if absent.
     */
    private fun updateCustomField(field: BeaconCustomField, value: BeaconCustomFieldValue) {
        storeCustomFieldValue(field, value)
        val isValid = isCustomFieldValid(field, value)
        var missingFields: MissingFields? = null
        if (isValid) {
            val missingField = form.missingFields.missingRequiredCustomFields.firstOrNull { it.id == field.id }
            if (missingField != null) {
                val missingCustomFields = form.missingFields.missingRequiredCustomFields.toMutableList()
                missingCustomFields.remove(missingField)
                missingFields = form.missingFields.copy(missingRequiredCustomFields = missingCustomFields)
            }
        } else {
            val missingField = form.missingFields.missingRequiredCustomFields.firstOrNull { it.id == field.id }
            if (missingField == null) {
                val missingCustomFields = form.missingFields.missingRequiredCustomFields.toMutableList()
                missingCustomFields.add(field)
                missingFields = form.missingFields.copy(missingRequiredCustomFields = missingCustomFields)
            }
        }
        // When the field's listed status already matches its validity, the current missingFields
        // is republished unchanged.
        val newMissingFields = missingFields ?: form.missingFields
        updateFormValidation(newMissingFields.isComplete, newMissingFields)
    }

    private fun updateEmail(email: String) {
        // Same email rule as validateForm, applied to this one flag.
        val emailMissing = !datastore.isLoggedIn && !email.isValidForEmail()
        val missingFields = form.missingFields.copy(emailMissing = emailMissing)
        updateFormValidation(missingFields.isComplete, missingFields)
    }

    private fun updateMessageValidation(message: String) {
        val missingFields = form.missingFields.copy(messageMissing = message.isBlank())
        updateFormValidation(missingFields.isComplete, missingFields)
    }

    /**
     * Unlike validateForm, this ignores a name already stored in the datastore, so clearing the
     * field marks it missing whenever showName is on.
     */
    private fun updateNameValidation(name: String) {
        val missingFields = form.missingFields.copy(
            nameMissing = form.config.showName && name.isBlank()
        )
        updateFormValidation(missingFields.isComplete, missingFields)
    }

    private fun updateSubjectValidation(subject: String) {
        val missingFields = form.missingFields.copy(
            subjectMissing = form.config.showSubject && subject.isBlank()
        )
        updateFormValidation(missingFields.isComplete, missingFields)
    }

    /**
     * Once a form exists it is republished as is; otherwise LoadContactFormCoroutine is launched
     * on uiContext to load one.
     */
    private fun refreshForm() {
        if (::form.isInitialized) {
            setState(form)
        } else {
            GlobalScope.launch(uiContext) {
                LoadContactFormCoroutine(this@ContactFormReducer).invoke()
            }
        }
    }

    /**
     * Uploads only the entries that attachmentsOf selects from the current attachment map.
     */
    suspend fun uploadAttachments(): List<String> =
        attachmentUploader.uploadAttachments(form.attachments.attachmentsOf())

    /**
     * Actions this store does not handle emit Idle.
     */
    override fun reduce(action: StoreAction, previousState: ViewState) {
        // Branches are tested in order and the first type match wins; Created and ActivityResult
        // share one path.
        when (action) {
            is AttachmentClicked -> dispatchEvent(OpenFileSelector)
            is ReloadAction -> dispatchEvent(Reloaded)
            is AddAttachmentAction -> addAttachment(action)
            is RemoveAttachmentAction -> removeAttachment(action)
            is Created, is ActivityResult -> refreshForm()
            is ContactFormInput -> submitConversation(action)
            is NameChanged -> updateNameValidation(action.name)
            is SubjectChanged -> updateSubjectValidation(action.subject)
            is MessageChanged -> updateMessageValidation(action.message)
            is EmailChanged -> updateEmail(action.email)
            is CustomFieldChanged -> updateCustomField(action.field, action.value)
            is Paused -> saveContactFormDraft(action)
            is SetEmail -> setEmailIfValid(action.email)
            else -> setState(Idle)
        }
    }

    private fun isAttachmentLimitReached(): Boolean {
        // Only UploadedAttachment entries count, so RemovedAttachment entries left in the map do
        // not use up slots.
        val uploadedAttachments = form.attachments.filter { (_, attachmentFile) ->
            attachmentFile is AttachmentState.UploadedAttachment
        }
        return uploadedAttachments.size == maxAttachments
    }

    private fun addAttachment(action: AddAttachmentAction) {
        // At the limit, AttachmentError is published and form stays unchanged; otherwise the
        // updated form is published.
        val viewState: ViewState = if (isAttachmentLimitReached()) {
            AttachmentError
        } else {
            val map = form.attachments.toMutableMap()
            val attachmentFile = AttachmentFile.AttachmentAdded(action.attachment)
            val uploadedAttachment = AttachmentState.UploadedAttachment(attachmentFile)
            // Keyed by file name, so adding a file whose name is already present replaces the
            // earlier entry instead of taking a new slot.
            map[action.attachment.fileName] = uploadedAttachment
            form = form.copy(attachments = map)
            form
        }
        setState(viewState)
    }

    private fun removeAttachment(action: RemoveAttachmentAction) {
        val map = form.attachments.toMutableMap()
        val attachmentFile = AttachmentFile.AttachmentRemoved(action.attachmentId)
        val removedAttachment = AttachmentState.RemovedAttachment(attachmentFile)
        // The entry is kept as a RemovedAttachment under its id rather than deleted, so the
        // removal stays visible in the map.
        map[action.attachmentId] = removedAttachment
        form = form.copy(attachments = map)
        setState(form)
    }

    private fun saveContactFormDraft(action: Paused) {
        // Skipped when the current state is Completed, so a finished submission is not stored back
        // as a draft.
        if (getState().value != Completed) {
            datastore.contactFormDraft = PreFilledForm(
                action.formValues.name,
                action.formValues.subject,
                action.formValues.message,
                action.formValues.nonEmptyFieldsById(),
                action.formValues.attachments
            )
        }
    }

    private fun submitConversation(action: ContactFormInput) {
        // Launched in GlobalScope, so the submission is not cancelled with any screen scope.
        GlobalScope.launch(uiContext) {
            submitMessage(action).invoke(this)
        }
    }

    companion object {
        // Highest number of attachments a form keeps
        private var maxAttachments = 3

        fun maxAttachmentCount(): Int = maxAttachments
    }
}
