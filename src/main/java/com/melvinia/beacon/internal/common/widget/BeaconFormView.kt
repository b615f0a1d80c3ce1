package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.net.Uri
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.common.widget.customfields.BeaconFormCustomFieldsView
import com.melvinia.beacon.internal.common.widget.customfields.stringResolver
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.extensions.isValidForEmail
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.AttachmentFile
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.BeaconViewState
import com.melvinia.beacon.internal.store.FormFieldValues
import com.melvinia.beacon.internal.store.MissingFields
import com.melvinia.beacon.ui.R

/**
 * The contact form: name, e-mail, subject and message, the custom fields and the attachments.
 * [bind] shows a state of the form and reports what the customer does; [formInputs] reads what the
 * form holds.
 */
class BeaconFormView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), KoinAccessor {

    private val nameField by lazy<EditText>(FormNameEditTextLookup(this))
    private val emailField by lazy<EditText>(FormEmailEditTextLookup(this))
    private val subjectField by lazy<EditText>(MessageSubjectFinder(this))
    private val messageField by lazy<EditText>(FormMessageEditTextLookup(this))
    private val nameInputLayout by lazy<TextInputLayout>(FormNameInputLayoutLookup(this))
    internal val emailInputLayout by lazy<TextInputLayout>(FormEmailInputLayoutLookup(this))
    internal val subjectInputLayout by lazy<TextInputLayout>(MessageSubjectLayoutFinder(this))
    internal val messageInputLayout by lazy<TextInputLayout>(FormMessageInputLayoutLookup(this))
    private val attachmentsView by lazy<BeaconAttachmentsView>(FormAttachmentsViewLookup(this))
    private val customFieldsView by lazy<BeaconFormCustomFieldsView>(FormCustomFieldsViewLookup(this))
    private val stringResolver: BeaconStringResolver by stringResolver()

    /**
     * Set by the first [bind], which fills the fields and adds their watchers once.
     */
    private var bound = false

    init {
        orientation = VERTICAL
        inflate(context, R.layout.hs_beacon_view_form, this)
    }

    /**
     * What the form holds; attachments are the URIs of the attached files.
     */
    val formInputs: FormFieldValues
        get() = FormFieldValues(
            name = nameField.text.toString(),
            subject = subjectField.text.toString(),
            message = messageField.text.toString(),
            email = emailField.text.toString(),
            fields = customFieldsView.getFieldValues(),
            attachments = attachmentsView.getAttachments().map { it.originalUri }
        )

    /**
     * Shows the state: the name and subject fields as the form's options ask, the e-mail field when
     * showEmail, the custom fields and the attachments. The first call also fills the fields with
     * the form's draft or pre-filled values and starts reporting edits: a changed name, e-mail or
     * message, a custom field value, the send action of the message field, a tapped attachment (by
     * its URI) and a removed one.
     */
    fun bind(
        state: BeaconViewState.Loaded,
        onOpenAttachment: (Uri) -> Unit,
        onAttachmentsChanged: () -> Unit,
        onSubmit: () -> Unit,
        onNameChanged: () -> Unit,
        onEmailChanged: () -> Unit,
        onMessageChanged: () -> Unit,
        onCustomFieldChanged: (BeaconCustomField, BeaconCustomFieldValue) -> Unit,
        showEmail: Boolean,
        isVisitor: Boolean
    ) {
        nameInputLayout.visibility = if (state.config.showName) View.VISIBLE else View.GONE
        subjectInputLayout.visibility = if (state.config.showSubject) View.VISIBLE else View.GONE
        emailInputLayout.visibility = if (showEmail) View.VISIBLE else View.GONE

        if (!bound) {
            bound = true
            nameField.setText(state.formData.name)
            subjectField.setText(state.formData.subject)
            messageField.setText(state.formData.message)
            nameField.afterTextChanged(NameFieldWatcher(this, onNameChanged))
            emailField.afterTextChanged(EmailFieldWatcher(this, onEmailChanged))
            subjectField.afterTextChanged(SubjectFieldWatcher(this) {})
            messageField.afterTextChanged(MessageFieldWatcher(this, onMessageChanged))
            messageField.setOnTouchListener(
                FormLineLimitTouchListener(this, resources.getInteger(R.integer.hs_beacon_message_number_of_lines))
            )
            messageField.setOnEditorActionListener { _, actionId, _ ->
                (actionId == EditorInfo.IME_ACTION_SEND).also { if (it) onSubmit() }
            }
        }

        customFieldsView.bindState(state, onCustomFieldChanged)

        val openAttachment = { attachment: Attachment -> onOpenAttachment(Uri.parse(attachment.originalUri)) }
        val removeAttachment = { fileName: String ->
            attachmentsView.updateState(AttachmentFile.AttachmentRemoved(fileName), openAttachment, {})
            onAttachmentsChanged()
        }
        state.attachments.values.forEach {
            when (it) {
                is AttachmentState.UploadedAttachment -> attachmentsView.updateState(it.attachment, openAttachment, removeAttachment)
                is AttachmentState.RemovedAttachment -> attachmentsView.updateState(it.attachment, openAttachment, removeAttachment)
            }
        }
    }

    /**
     * Whether the customer may send: the message and every shown name or subject field are filled,
     * a shown e-mail field holds a valid address, and the required custom fields have values.
     */
    fun isFormValid(): Boolean =
        messageField.text.isNotBlank() &&
            (nameInputLayout.visibility != View.VISIBLE || nameField.text.isNotBlank()) &&
            (subjectInputLayout.visibility != View.VISIBLE || subjectField.text.isNotBlank()) &&
            (emailInputLayout.visibility != View.VISIBLE || emailField.text.toString().isValidForEmail()) &&
            customFieldsView.isValid()

    /**
     * Shows an error under each field the store found missing and clears the others. An e-mail
     * field with text gets the invalid-address error, an empty one the missing-address error.
     */
    fun updateValidation(missingFields: MissingFields) {
        nameInputLayout.error = if (missingFields.nameMissing) stringResolver.nameValidationError() else null
        subjectInputLayout.error = if (missingFields.subjectMissing) stringResolver.subjectValidationError() else null
        messageInputLayout.error = if (missingFields.messageMissing) stringResolver.messageValidationError() else null
        emailInputLayout.error = when {
            !missingFields.emailMissing -> null
            emailField.text.isBlank() -> stringResolver.missingEmailText()
            else -> stringResolver.invalidEmailText()
        }
    }

    /**
     * An edit that leaves text clears the error shown under its field; every edit calls back.
     */
    internal fun handleFormFieldChange(editable: Editable, layout: TextInputLayout, callback: () -> Unit) {
        if (editable.isNotEmpty()) {
            layout.error = null
        }
        callback()
    }

    /**
     * The layout of the name field, whose edits NameFieldWatcher reports.
     */
    internal fun nameFieldLayout(): TextInputLayout = nameInputLayout

    /**
     * The message field, which scrolls inside itself past its line limit.
     */
    internal fun lineLimitedField(): TextView = messageField
}
