/*
 * Shows a contact form for sending a message and switches the screen between loading, form, error
 * and sent panels according to states from a BeaconViewModel. Edits in the form call back into the
 * dispatch methods, which send FormInputs to the view model. The view model answers with
 * ViewStates, observed in onPostCreate and drawn by render, and with ComposeEvents handled by
 * handleEvent. currentState keeps the last Loaded state so attachment removals can be compared
 * against it, and toolbarExpanded makes the header expand only on the first form render.
 * AppBarStateListener turns app bar offsets into expanded and collapsed transitions that swap
 * between the large header and the compact title.
 */
package com.melvinia.beacon.internal.domain.message

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.Snackbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.di.ScreenKey
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.common.widget.BeaconAgentsView
import com.melvinia.beacon.internal.common.widget.BeaconComposerBottomBar
import com.melvinia.beacon.internal.common.widget.BeaconFormView
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.applyBeaconColorWhenOnLightBackground
import com.melvinia.beacon.internal.extensions.applyBeaconTextColour
import com.melvinia.beacon.internal.extensions.cleanUpBeaconFolder
import com.melvinia.beacon.internal.extensions.collapse
import com.melvinia.beacon.internal.extensions.expand
import com.melvinia.beacon.internal.extensions.handleAttachment
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.openFileFromUri
import com.melvinia.beacon.internal.extensions.openFileSelector
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.BeaconViewState
import com.melvinia.beacon.internal.store.ComposeEvent
import com.melvinia.beacon.internal.store.FormInputs
import com.melvinia.beacon.internal.store.MissingFields
import com.melvinia.beacon.internal.store.StoreDefaults
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.internal.store.attachmentsOf
import com.melvinia.beacon.ui.R
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import kotlin.math.abs

internal class BeaconSendMessageActivity : BaseBeaconActivity() {

    companion object {

        /**
         * Starts the screen so the caller gets a result back, using
         * BaseBeaconActivity.requestCodeAttachment as the request code; showMessageSent sets
         * RESULT_OK once a message has gone out.
         */
        fun launchForResult(context: Activity) {
            val intent = Intent(context, BeaconSendMessageActivity::class.java)
            context.startActivityForResult(
                intent,
                BaseBeaconActivity.requestCodeAttachment
            )
        }

        fun launch(context: Context) {
            val intent = Intent(context, BeaconSendMessageActivity::class.java)
            context.startActivity(intent)
        }

        fun launchAsRoot(context: Context) {
            val intent = Intent(context, BeaconSendMessageActivity::class.java)
                .also {
                    // This key must match the one read in disableHomeNavigationIfRoot.
                    it.putExtra("com.melvinia.beacon.uiSEND_MESSAGE_ACTIVITY_IS_ROOT_KEY", true)
                }
            context.startActivity(intent)
        }

        /**
         * With this extra set, the Up action in onOptionsItemSelected finishes the screen instead
         * of calling handleUpFromSecondary; launchFromPreviousMessage has the same effect through
         * its own extra.
         */
        fun launchFromArticles(context: Context) {
            val intent = Intent(context, BeaconSendMessageActivity::class.java)
                .also {
                    it.putExtra("com.melvinia.beacon.uiOPENED_FROM_ARTICLES_SCREEN", true)
                }
            context.startActivity(intent)
        }

        fun launchFromPreviousMessage(context: Context) {
            val intent = Intent(context, BeaconSendMessageActivity::class.java)
                .also {
                    it.putExtra("com.melvinia.beacon.uiOPENED_FROM_PREVIOUS_MESSAGE", true)
                }
            context.startActivity(intent)
        }
    }

    /**
     * Latches to true on the first Loaded render so later renders do not expand the header again;
     * the keyboard listener can still collapse and re-expand it.
     */
    private var toolbarExpanded: Boolean = false
    /**
     * Written into the collapsing toolbar's params by shrinkCollapsingToolbar; 0 means no scroll
     * flags, so once the message is sent the toolbar no longer collapses on scroll.
     */
    private var scrollFlags: Int = 0

    /**
     * Resolved through Koin with the SEND_MESSAGE screen qualifier, so it survives configuration
     * changes like any Android ViewModel.
     */
    val viewModel: BeaconViewModel by viewModel(named(ScreenKey.SEND_MESSAGE.name))
    /**
     * Each view is looked up lazily, on first access, by the finder object passed to lazy, so none
     * may be touched before setContentView runs in onCreate.
     */
    private val beaconBottomBar: BeaconComposerBottomBar by lazy(ComposerBottomBarFinder(this))
    private val beaconAgents: BeaconAgentsView by lazy(AgentsViewFinder(this))
    val beaconForm: BeaconFormView by lazy(FormViewFinder(this))
    private val beaconSent: View by lazy(MessageSentContainerFinder(this))
    private val beaconSentTitle: TextView by lazy(MessageSentTitleFinder(this))
    private val beaconSentDescription: TextView by lazy(MessageSentDescriptionFinder(this))
    private val beaconSentIcon: ImageView by lazy(MessageSentIconFinder(this))
    private val goToPreviousMessagesButton: Button by lazy(PreviousMessagesButtonFinder(this))
    private val beaconLoading: BeaconLoadingView by lazy(LoadingViewFinder(this))
    private val beaconMessage: BeaconMessageView by lazy(MessageErrorViewFinder(this))
    private val appBarLayout: AppBarLayout by lazy(AppBarLayoutFinder(this))
    private val collapsingToolbar: CollapsingToolbarLayout by lazy(CollapsingToolbarFinder(this))
    private val toolbarExpandedContent: View by lazy(ToolbarExpandedContentProvider(this))
    private val expandedTitle: TextView by lazy(ExpandedTitleFinder(this))
    private val toolbarHeader: TextView by lazy(ToolbarSubtitle1Provider(this))
    private val toolbarSubtitle: TextView by lazy(ToolbarSubtitle2Provider(this))

    /**
     * renderForm overwrites this with every Loaded state; dispatchAttachmentsChanged casts it to
     * Loaded, so it relies on renderForm having run, which is also where that callback is bound.
     */
    private var currentState = StoreDefaults.defaultState()

    /**
     * The layout is set before setupToolbar and setupViewListeners because both reach the lazily
     * found views. Created is sent only on a fresh start: after a rotation the view model still
     * holds the form, so it is not reloaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_send_message)
        setupToolbar(stringResolver.sendMessageTitle())
        setupHomeNavigation()
        setupViewListeners()

        disableHomeNavigationIfRoot()

        if (savedInstanceState == null) {
            viewModel.dispatch(FormInputs.Created)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Both observers are tied to this activity's lifecycle, and null states or events are
        // skipped. They are attached here, after onCreate has prepared every view that render
        // touches.
        viewModel.viewState().observe(this, Observer<ViewState> { state ->
            state?.let { render(it) }
        })
        viewModel.getEvent().observe(this, Observer<ComposeEvent> { event ->
            event?.let { handleEvent(it) }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Up either finishes the screen or goes back through handleUpFromSecondary, depending on the
     * launch extras; the close item finishes with a result. Both return true to mark the item
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                if (isOpenedFromPreviousMessage || isOpenedFromArticlesScreen) {
                    finish()
                } else {
                    handleUpFromSecondary()
                }
                true
            }
            R.id.menu_close -> {
                finishWithResult()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Both flags are read from the launching intent and default to false when the extra is absent.
     */
    private val isOpenedFromArticlesScreen: Boolean
        get() = intent.getBooleanExtra("com.melvinia.beacon.uiOPENED_FROM_ARTICLES_SCREEN", false)

    private val isOpenedFromPreviousMessage: Boolean
        get() = intent.getBooleanExtra("com.melvinia.beacon.uiOPENED_FROM_PREVIOUS_MESSAGE", false)

    private fun setupViewListeners() {
        applyBeaconColors()
        initViews()
        KeyboardVisibilityEvent.setEventListener(this, object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                // keep the header collapsed while the keyboard is open
                setToolbarExpanded(!isOpen)
            }
        })
        beaconAgents.setGravity(Gravity.CENTER)
        // Opens the previous messages in place of this screen.
        goToPreviousMessagesButton.setOnClickListener(PreviousMessagesClickListener(this))
    }

    /**
     * Failed and LoadFailed are handed to showMessage as ViewState.Failure, so their branches must
     * stay above the generic Failure branch, or they would lose their retry. A failed send retries
     * submitForm, while a failed load dispatches Created again.
     */
    fun render(state: ViewState) {
        when (state) {
            is ViewState.EmptyState -> showLoading()
            is BeaconViewState.Loaded -> renderForm(state)
            is BeaconViewState.Completed -> {
                showMessageSent()
            }
            is BeaconViewState.Failed -> showMessage(state, { submitForm() })
            is BeaconViewState.LoadFailed -> showMessage(state, { viewModel.dispatch(FormInputs.Created) })
            is AttachmentState.AttachmentError ->
                showSnackbar()
            is BeaconViewState.ApiErrorState ->
                showErrorSnackbar(state.message)
            is ViewState.Failure -> showMessage(state)
        }
    }

    /**
     * Sends a snapshot of the form's current inputs, so anything typed after this call is not part
     * of the submission.
     */
    fun submitForm() {
        viewModel.dispatch(FormInputs.ContactFormInput(beaconForm.formInputs))
    }

    /**
     * Collapses and shrinks the app bar and hides the keyboard before showing the sent panel and
     * hiding every other panel. It then clears the beacon folder under filesDir and marks the
     * result OK for launchForResult callers.
     */
    private fun showMessageSent() {
        appBarLayout.collapse()
        shrinkCollapsingToolbar()
        beaconSent.hideKeyboard()
        beaconSent.show()

        beaconLoading.hide()
        beaconForm.hide()
        beaconMessage.hide()
        beaconBottomBar.hide()
        cleanUpBeaconFolder(filesDir)
        setResult(Activity.RESULT_OK)
    }

    private fun showSnackbar() {
        Snackbar.make(
            beaconForm,
            stringResolver.attachmentError(),
            Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * The picked file is handled only when the picker returned OK with data, and its problems
     * appear as a short snackbar on the form. ActivityResult is dispatched on every result,
     * cancelled ones included.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            handleAttachment(
                data.data,
                AttachmentAddedHandler(this, data),
                { message -> Snackbar.make(beaconForm, message, Snackbar.LENGTH_SHORT).show() },
                stringResolver
            )
        }

        viewModel.dispatch(FormInputs.ActivityResult)
    }

    /**
     * showLoading, showForm and showMessage each leave exactly one content panel visible; the
     * bottom bar appears only with the form.
     */
    private fun showLoading() {
        beaconLoading.hideKeyboard()
        beaconSent.hide()
        beaconForm.hide()
        beaconMessage.hide()
        beaconLoading.show()
        beaconBottomBar.hide()
    }

    private fun showForm() {
        beaconSent.hide()
        beaconLoading.hide()
        beaconMessage.hide()
        beaconForm.show()
        beaconBottomBar.show()
    }

    /**
     * A null retryAction is passed through to showError unchanged; render passes it only for
     * generic failures.
     */
    private fun showMessage(
        state: ViewState.Failure,
        retryAction: (() -> Unit)? = null
    ) {
        beaconForm.hideKeyboard()
        beaconSent.hide()
        beaconLoading.hide()
        beaconForm.hide()
        beaconBottomBar.hide()
        beaconMessage.showError(state, retryAction)
    }

    /**
     * OpenFileSelector is the only event handled; any other ComposeEvent is ignored.
     */
    fun handleEvent(event: ComposeEvent) {
        when (event) {
            is ComposeEvent.OpenFileSelector -> openFileSelector()
        }
    }

    /**
     * Every form callback routes back into this activity's dispatch methods. The first flag passed
     * to bind is true for visitors or when nobody is logged in; the second is true only for
     * visitors.
     */
    private fun renderForm(state: BeaconViewState.Loaded) {
        currentState = state
        showForm()

        if (!toolbarExpanded) {
            toolbarExpanded = true
            setToolbarExpanded(toolbarExpanded)
        }
        beaconAgents.setAgents(state.agents)
        beaconForm.bind(
            state,
            { file -> this.openFile(file) },
            { dispatchAttachmentsChanged() },
            { submitForm() },
            { dispatchNameChanged() },
            { dispatchEmailChanged() },
            { dispatchMessageChanged() },
            { field, value -> setCustomField(field, value) },
            Beacon.datastore().isVisitor() || !Beacon.isLoggedIn(),
            Beacon.datastore().isVisitor()
        )
        // The second argument is true only when attachmentCount equals
        // ContactFormReducer.maxAttachmentCount(): with a maximum of 3, a count of 3 gives true
        // and 2 gives false. isFormValid is read after bind, so it reflects the newly bound state.
        beaconBottomBar.configure(
            state.config.allowAttachments,
            state.attachmentCount == ContactFormReducer.maxAttachmentCount(),
            beaconForm.isFormValid(),
            AttachmentClickAction(this),
            { submitForm() }
        )
        // Runs after bind so the missing-field markers land on the form as it was just bound.
        updateForm(state.missingFields)
    }

    fun setCustomField(field: BeaconCustomField, value: BeaconCustomFieldValue) {
        viewModel.dispatch(FormInputs.CustomFieldChanged(field, value))
    }

    fun openFile(uri: Uri) = this.openFileFromUri(uri)

    fun dispatchMessageChanged() {
        viewModel.dispatch(FormInputs.MessageChanged(beaconForm.formInputs.message))
    }

    fun dispatchNameChanged() {
        viewModel.dispatch(FormInputs.NameChanged(beaconForm.formInputs.name))
    }

    fun dispatchEmailChanged() {
        viewModel.dispatch(FormInputs.EmailChanged(beaconForm.formInputs.email))
    }

    /**
     * Expanding reveals the expanded content and title before expanding the app bar; collapsing
     * only collapses the app bar and leaves those views as they are.
     */
    fun setToolbarExpanded(expanded: Boolean) {
        if (expanded) {
            toolbarExpandedContent.show()
            expandedTitle.show()
            appBarLayout.expand()
        } else {
            appBarLayout.collapse()
        }
    }

    /**
     * Compares the store's attachments with the URIs the form still lists. If the store holds a
     * and b and the form lists only a, b's file name is passed to AttachmentRemovedHandler.
     */
    fun dispatchAttachmentsChanged() {
        // Each attachment the form no longer shows is removed from the store by its file name.
        val attached = beaconForm.formInputs.attachments
        (currentState as BeaconViewState.Loaded).attachments.attachmentsOf()
            .filter { it.originalUri !in attached }
            .forEach { AttachmentRemovedHandler(this)(it.fileName) }
    }

    private fun updateForm(missingFields: MissingFields) {
        beaconForm.updateValidation(missingFields)
    }

    /**
     * The sent description joins three resolved strings with single spaces, and its last part is
     * the same previous-messages label shown on the button.
     */
    override fun initViews() {
        title = stringResolver.sendMessageTitle()
        toolbarHeader.text = stringResolver.sendMessageHeader()
        toolbarSubtitle.text = stringResolver.sendMessageSubtitle()
        expandedTitle.text = stringResolver.sendMessageTitle()
        goToPreviousMessagesButton.text = stringResolver.previousMessages()
        beaconSentTitle.text = stringResolver.messageSentTitle()
        beaconSentDescription.text =
                "${stringResolver.messageSentDescriptionStart()} ${stringResolver.messageSentDescriptionMiddle()} ${stringResolver.previousMessages()}"
    }

    /**
     * Shows the form again first, so an API error leaves the user's input on screen under the
     * snackbar.
     */
    private fun showErrorSnackbar(message: String) {
        showForm()
        Snackbar.make(
            root,
            stringResolver.apiError(message),
            Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * EXPANDED restores the large header and COLLAPSED shows the compact title, while IDLE changes
     * nothing. The title is also set once up front, before any offset has been reported.
     */
    private fun setupToolbar(title: String) {
        appBarLayout.addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarState) {
                when (state) {
                    AppBarStateListener.AppBarState.EXPANDED -> resetToolbar()
                    AppBarStateListener.AppBarState.COLLAPSED -> showCollapsedTitle(title)
                    else -> {}
                }
            }
        })

        collapsingToolbar.title = title
        setSupportActionBar(toolbar)
    }

    /**
     * A single space as the title keeps the collapsing title blank while the expanded header,
     * subtitle and agents are visible.
     */
    fun resetToolbar() {
        collapsingToolbar.title = " "
        toolbarHeader.visibility = View.VISIBLE
        toolbarSubtitle.visibility = View.VISIBLE
        beaconAgents.visibility = View.VISIBLE
    }

    /**
     * INVISIBLE rather than GONE keeps the header views' space, so the layout does not reflow
     * while collapsed.
     */
    fun showCollapsedTitle(title: String) {
        collapsingToolbar.title = title
        toolbarHeader.visibility = View.INVISIBLE
        toolbarSubtitle.visibility = View.INVISIBLE
        beaconAgents.visibility = View.INVISIBLE
    }

    // Shrinks the collapsing toolbar down to the plain toolbar height
    private fun shrinkCollapsingToolbar() {
        // The cast assumes the collapsing toolbar sits directly inside an AppBarLayout.
        val params = collapsingToolbar.layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = scrollFlags
        // Falls back to the toolbar height dimension when there is no toolbar.
        params.height = toolbar?.height
            ?: resources.getDimensionPixelSize(R.dimen.hs_beacon_toolbar_height)
        collapsingToolbar.layoutParams = params
    }

    /**
     * Only launchAsRoot sets this extra, so home navigation stays enabled for every other launch.
     */
    private fun disableHomeNavigationIfRoot() {
        if (intent.getBooleanExtra("com.melvinia.beacon.uiSEND_MESSAGE_ACTIVITY_IS_ROOT_KEY", false)) {
            disableHomeNavigation()
        }
    }

    /**
     * Runs inside with(colours), so this is the colour set passed to each apply helper, and
     * primaryColor and its related fields come from that set.
     */
    private fun applyBeaconColors() = with(colours) {
        expandedTitle.applyBeaconTextColour(this)
        toolbarHeader.applyBeaconTextColour(this)
        toolbarSubtitle.applyBeaconTextColour(this)
        collapsingToolbar.setCollapsedTitleTextColor(primaryTextColor)
        collapsingToolbar.setBackgroundColor(primaryColor)
        appBarLayout.setBackgroundColor(primaryColor)
        collapsingToolbar.setContentScrimColor(primaryColor)
        goToPreviousMessagesButton.applyBeaconColor(this)
        goToPreviousMessagesButton.applyBeaconTextColour(this)
        beaconSentIcon.applyBeaconColorWhenOnLightBackground(this)
        window.statusBarColor = primaryColorDark
    }

    /**
     * Maps offsets to states: 0 is EXPANDED, an absolute offset of at least totalScrollRange is
     * COLLAPSED, and anything in between is IDLE. With a range of 200, offsets 0, -80 and -200
     * give EXPANDED, IDLE and COLLAPSED. onStateChanged fires only when the state changes, not on
     * every offset.
     */
    abstract class AppBarStateListener : AppBarLayout.OnOffsetChangedListener {

        /**
         * Starts as IDLE, so the first offset of 0 reports EXPANDED, but a first offset in between
         * reports nothing.
         */
        private var currentState = AppBarState.IDLE

        enum class AppBarState {
            EXPANDED, COLLAPSED, IDLE
        }

        override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
            currentState = when {
                i == 0 -> {
                    if (currentState != AppBarState.EXPANDED) {
                        onStateChanged(
                            appBarLayout,
                            AppBarState.EXPANDED
                        )
                    }
                    AppBarState.EXPANDED
                }
                abs(i) >= appBarLayout.totalScrollRange -> {
                    if (currentState != AppBarState.COLLAPSED) {
                        onStateChanged(
                            appBarLayout,
                            AppBarState.COLLAPSED
                        )
                    }
                    AppBarState.COLLAPSED
                }
                else -> {
                    if (currentState != AppBarState.IDLE) {
                        onStateChanged(
                            appBarLayout,
                            AppBarState.IDLE
                        )
                    }
                    AppBarState.IDLE
                }
            }
        }

        abstract fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarState)
    }

    /**
     * Hands the current inputs to the view model before the activity pauses, so the draft is kept
     * while the screen is away.
     */
    override fun onPause() {
        viewModel.dispatch(FormInputs.Paused(beaconForm.formInputs))
        super.onPause()
    }
}
