/*
 * Shows a reply composer for one conversation inside a bottom sheet and hands every user step to a
 * BeaconViewModel. Callers open it with startActivityForResult, passing the message id. onCreate
 * inflates the layout, wires the views and the text watcher, and starts observing state and
 * events. On first creation it also dispatches a load action. Typing, sending, swiping the sheet
 * away and pressing back become view-model actions. The answers come back as ViewState values
 * (form, loading, error, initial), which are rendered, and as ComposeEvent values, which close the
 * screen or flag the text. Picked files return through onActivityResult and handleAttachment.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.Snackbar
import android.support.v7.widget.AppCompatEditText
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView

import com.melvinia.beacon.di.ScreenKey
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.common.widget.BeaconAttachmentsView
import com.melvinia.beacon.internal.common.widget.BeaconComposerBottomBar
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.domain.message.ContactFormReducer
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.extensions.cleanUpBeaconFolder
import com.melvinia.beacon.internal.extensions.getIntentStringExtra
import com.melvinia.beacon.internal.extensions.handleAttachment
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.openFileFromUri
import com.melvinia.beacon.internal.extensions.openFileSelector
import com.melvinia.beacon.internal.extensions.setTextAndSelect
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.extensions.toSpannableStringBuilder
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.AttachmentState.AttachmentError
import com.melvinia.beacon.internal.store.AttachmentState.RemovedAttachment
import com.melvinia.beacon.internal.store.AttachmentState.UploadedAttachment
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ComposeAction.LoadMessageAction
import com.melvinia.beacon.internal.store.ComposeAction.SaveDraftAction
import com.melvinia.beacon.internal.store.ComposeAction.SendReplyAction
import com.melvinia.beacon.internal.store.ComposeAction.TextChangedAction
import com.melvinia.beacon.internal.store.ComposeEvent
import com.melvinia.beacon.internal.store.ComposeEvent.DraftSavedEvent
import com.melvinia.beacon.internal.store.ComposeEvent.ValidationErrorEvent
import com.melvinia.beacon.internal.store.FormState.ErrorState
import com.melvinia.beacon.internal.store.FormState.Form
import com.melvinia.beacon.internal.store.FormState.Initial
import com.melvinia.beacon.internal.store.FormState.Submitting
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R

import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

internal class BeaconComposeReplyActivity : BaseBeaconActivity() {

    /**
     * The caller compares its onActivityResult codes with these values: request 99, sent 100, not
     * sent 101.
     */
    companion object Navigator {
        private val requestCode = 99
        private val resultOkCode = 100
        private val resultCanceledCode = 101
        private val extraMessageKey = "com.melvinia.beacon.ui.EXTRA_MESSAGE"

        fun getRequestCode(): Int = requestCode

        fun getResultOk(): Int = resultOkCode

        fun getResultCanceled(): Int = resultCanceledCode

        fun start(
            context: Activity,
            messageId: String
        ) {
            val intent = Intent(context, BeaconComposeReplyActivity::class.java)
            intent.putExtra(extraMessageKey, messageId)
            // Using startActivityForResult means the launching activity gets requestCode 99 back
            // together with whatever result code this screen sets before finishing.
            context.startActivityForResult(intent, getRequestCode())
        }
    }

    /**
     * Assigned in bindValidation and read by setMessageText, so bindValidation has to run before
     * the first Form state is rendered; onCreate calls setupViews before observeState for that
     * reason.
     */
    private lateinit var validationWatcher: TextWatcher

    /**
     * The last attachment map that was rendered. It starts empty, so a first Form state whose map
     * is also empty draws nothing.
     */
    private var attachmentStates: Map<String, AttachmentState> = emptyMap()
    /**
     * Koin resolves the view model under the COMPOSE_REPLY qualifier name.
     */
    val viewModel by viewModel<BeaconViewModel>(named(ScreenKey.COMPOSE_REPLY.name))

    /**
     * These lookups are lazy and only work after setContentView has run in onCreate.
     */
    val composeContainer by lazy { findViewById<ScrollView>(R.id.compose_reply_container) }
    val message by lazy(ReplyMessageFieldGetter(this))
    private val heading by lazy { findViewById<TextView>(R.id.beacon_send_reply_heading) }
    private val composerBottomBar by lazy { findViewById<BeaconComposerBottomBar>(R.id.beacon_send_reply_bottom_bar) }
    private val attachmentView by lazy { findViewById<BeaconAttachmentsView>(R.id.beacon_send_reply_attachments) }
    private val beaconLoading by lazy { findViewById<BeaconLoadingView>(R.id.beacon_message_loading) }
    private val beaconMessage by lazy { findViewById<BeaconMessageView>(R.id.beacon_message_error_view) }
    private val bottomSheet by lazy { findViewById<FrameLayout>(R.id.bottom_sheet) }

    private fun setupBottomSheet() {
        // The sheet opens expanded and is hideable, so the user can swipe it fully down into
        // STATE_HIDDEN.
        BottomSheetBehavior.from(bottomSheet).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            isHideable = true
            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(
                    bottomSheet: View,
                    slideOffset: Float
                ) {
                }

                override fun onStateChanged(
                    bottomSheet: View,
                    newState: Int
                ) {
                    // Swiping the sheet away saves the draft
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // The activity does not finish here; it closes only once the view model
                        // answers with a DraftSavedEvent.
                        saveDraft()
                    }
                }
            })
        }
    }

    private fun setupViews() {
        setupBottomSheet()

        findViewById<View>(R.id.touch_outside).apply {
            setOnClickListener(ComposeReplyClickListener(this@BeaconComposeReplyActivity))
        }

        // bindValidation must run before any state arrives, because setMessageText detaches and
        // reattaches validationWatcher.
        bindValidation()
        initViews()
    }

    private fun closeScreen() {
        // overridePendingTransition right after finish replaces the default exit with a slide-down
        // animation.
        finish()
        playCloseAnimation()
    }

    private fun playCloseAnimation() {
        overridePendingTransition(R.anim.hs_beacon_slide_in_down, R.anim.hs_beacon_slide_out_down)
    }

    /**
     * While a submit is running, the keyboard is dismissed and the error view, form and bottom bar
     * are all hidden, leaving only the loading view.
     */
    private fun showLoading() {
        beaconLoading.show()
        beaconLoading.hideKeyboard()
        beaconMessage.hide()
        composeContainer.hide()

        composerBottomBar.hide()
    }

    private fun showValidationError() {
        // The form is made visible first, in case a loading or error state had hidden it.
        showComposeForm()
        message.error = stringResolver.messageValidationError()
    }

    private fun finishAfterCleanup() {
        // Ending on the Initial state calls cleanUpBeaconFolder on filesDir. It then reports
        // Activity.RESULT_OK (-1), not the companion's 100.
        cleanUpBeaconFolder(filesDir)
        setResult(Activity.RESULT_OK)
        closeScreen()
    }

    private fun showErrorSnackbar() {
        // The snackbar is anchored to the attachment view.
        Snackbar.make(attachmentView, stringResolver.attachmentError(), Snackbar.LENGTH_LONG).apply {
            show()
        }
    }

    private fun observeState() {
        // Both streams are observed with the activity as lifecycle owner, so LiveData delivers
        // only while it is started.
        viewModel.viewState().observe(this, ViewStateObserver(this))
        viewModel.event.observe(this, ViewEventObserver(this))
    }

    private fun showComposeForm() {
        composeContainer.show()
        composerBottomBar.show()
        beaconMessage.hide()
        beaconLoading.hide()
    }

    /**
     * Sends the field's current text with the conversation id. The reply is a DraftSavedEvent
     * whose sendable flag chooses the result code.
     */
    fun saveDraft() {
        viewModel.dispatch(
            SaveDraftAction(
                conversationId = getMessageId(),
                draftMessage = message.text.toString()
            )
        )
    }

    fun openAttachment(uri: Uri) {
        openFileFromUri(
            context = this,
            uri = uri
        )
    }

    fun openFileSelector() {
        openFileSelector(this)
    }

    private fun bindValidation() {
        // The watcher that afterTextChanged returns is kept so setMessageText can remove it and
        // add it back.
        validationWatcher = message.afterTextChanged {
            viewModel.dispatch(TextChangedAction(message.text.toString()))
        }
    }

    private fun getMessageId(): String {
        // Reads the id that start put under extraMessageKey.
        return this.getIntentStringExtra(extraMessageKey)
    }

    /**
     * Sends the reply text together with the attachments already shown.
     */
    fun sendReply(text: String) {
        // Attachments are taken from attachmentView at send time, not from attachmentStates.
        viewModel.dispatch(
            SendReplyAction(
                conversationId = getMessageId(),
                draftMessage = text,
                attachments = attachmentView.getAttachments()
            )
        )
    }

    private fun setInputText(
        message: String,
        draft: String
    ) {
        // A non-empty draft wins over the message. Message "Hi" with draft "" fills in "Hi"; with
        // draft "Hi again" it fills in "Hi again".
        if (draft.isEmpty()) {
            setMessageText(message)
        } else {
            setMessageText(draft)
        }
    }

    private fun finishWithResult(success: Boolean) {
        // sendable true leads to result 100 and false to 101, and the screen closes either way.
        if (success) {
            setResult(resultOkCode)
        } else {
            setResult(resultCanceledCode)
        }
        closeScreen()
    }

    private fun setMessageText(text: String) {
        val replyText = text.toSpannableStringBuilder()

        // Text is written only while the field is empty, so later Form states never overwrite what
        // the user has typed.
        if (message.text.isNullOrEmpty() && message.text != replyText) {

            // Detach the watcher so filling in the text doesn't dispatch a change
            message.apply {
                removeTextChangedListener(validationWatcher)
                setTextAndSelect(text)
                addTextChangedListener(validationWatcher)
            }
        }
    }

    fun onEventChanged(event: ComposeEvent) {
        // Any other event type is ignored here.
        when (event) {
            is DraftSavedEvent -> {
                finishWithResult(event.sendable)
            }

            is ValidationErrorEvent -> {
                showValidationError()
            }
        }
    }

    fun onStateChanged(state: ViewState) {
        // Each state chooses a screen: Form renders the composer, Initial cleans up and closes,
        // Submitting shows loading, ErrorState shows the error view and AttachmentError shows a
        // snackbar.
        when (state) {
            is Form -> renderState(state)
            is Initial -> finishAfterCleanup()
            is Submitting -> showLoading()
            is ErrorState -> showMessageState(state)
            is AttachmentError -> showErrorSnackbar()
        }
    }

    private fun renderState(state: Form) {
        // The attachment button is disabled once the uploaded count equals ContactFormReducer's
        // maximum. wasFormTouched receives the form's formValid flag.
        composerBottomBar.configure(
            hasAttachmentsSupport = state.formOptions.allowAttachments,
            shouldDisableAttachment = state.countUploadedAttachments() == ContactFormReducer.maxAttachmentCount(),
            wasFormTouched = state.formValid,
            attachmentClick = OpenFileSelectorAction(this),
            sendClick = SendReplyTextAction(this)
        )

        updateAttachments(
            state = state,
            attachmentUrlAction = AttachmentUriOpener(this),
            attachmentRemoveAction = AttachmentRemovedAction(this)
        )

        // This runs on every Form state, but setMessageText writes only into an empty field.
        setInputText(
            message = state.message,
            draft = state.draft
        )
    }

    private fun updateAttachments(
        state: Form,
        attachmentUrlAction: (Attachment) -> Unit,
        attachmentRemoveAction: (String) -> Unit
    ) {
        // Only re-render when the attachment map changed
        if (attachmentStates != state.attachments) {
            attachmentStates = state.attachments
            // Uploaded and removed entries are both passed to updateState. Any other entry type,
            // such as AttachmentError, is skipped.
            attachmentStates.values.forEach {
                when (it) {
                    is UploadedAttachment -> {
                        attachmentView.updateState(
                            attachmentState = it.attachment,
                            itemClick = attachmentUrlAction,
                            deleteClick = attachmentRemoveAction
                        )
                    }

                    is RemovedAttachment -> {
                        attachmentView.updateState(
                            attachmentState = it.attachment,
                            itemClick = attachmentUrlAction,
                            deleteClick = attachmentRemoveAction
                        )
                    }
                }
            }
        }
    }

    private fun showMessageState(state: ErrorState) {
        beaconMessage.show()
        // SendReplyClickAction is passed to the error view for its action. The form container
        // stays as it is; only the bottom bar is hidden.
        beaconMessage.showError(state, SendReplyClickAction(this))
        beaconLoading.hide()
        beaconLoading.hideKeyboard()
        composerBottomBar.hide()
    }

    override fun initViews() {
        // The hint and heading come from stringResolver rather than from the layout.
        message.hint = stringResolver.messageHint()
        heading.text = stringResolver.replyHeading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_compose_reply)

        setupViews()
        observeState()

        // savedInstanceState is null only on a fresh start. A recreated activity skips the load
        // and relies on the state it observes.
        if (savedInstanceState == null) {
            viewModel.dispatch(
                LoadMessageAction(getMessageId())
            )
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that carries an Intent is handled; data.data is the chosen file's
        // Uri.
        if (resultCode == Activity.RESULT_OK && data != null) {
            handleAttachment(
                context = this,
                uri = data.data,
                attachmentHandledAction = AttachmentHandledAction(
                    activity = this,
                    intent = data
                ),
                errorSnackbarAction = ErrorSnackbarPresenter(
                    activity = this,
                    intent = data
                ),
                stringResolver = stringResolver
            )
        }
    }

    /**
     * Back does not call super. It saves the draft like a swipe-down, and the screen stays open
     * until a state change closes it.
     */
    override fun onBackPressed() {
        saveDraft()
    }
}
