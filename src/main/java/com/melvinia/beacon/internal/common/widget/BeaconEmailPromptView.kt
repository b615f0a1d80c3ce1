/*
 * Prompt that asks for an email address and hands it to a callback as a StoreAction.SetEmail. The
 * layout is inflated in init, so child lookups work from construction on, while colours and
 * strings are applied in onFinishInflate. setListener routes both the save button and the keyboard
 * action to dispatchAction. showInvalidEmailError and showMissingEmailError put a resolved message
 * on the input layout.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.applyBeaconTextColour
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.ui.R

class BeaconEmailPromptView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), KoinAccessor {

    private val saveEmailButton by lazy<Button>(EmailPromptSaveButtonLookup(this))
    private val emailLayout by lazy<TextInputLayout>(EmailPromptLayoutLookup(this))
    internal val emailField by lazy<TextInputEditText>(EmailPromptEmailFieldLookup(this))
    private val promptTitle by lazy<AppCompatTextView>(EmailPromptTextLookup(this))
    private val stringResolver by inject<BeaconStringResolver>()
    private val colours by inject<BeaconColours>()

    /**
     * The framework calls this only after inflating the view from XML, so a view built in code
     * keeps the layout's default colours and text.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        saveEmailButton.applyBeaconColor(colours)
        saveEmailButton.applyBeaconTextColour(colours)
        bindStrings()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.hs_beacon_view_email_prompt, this, true)
        // This must follow the inflate call, because emailField's lazy lookup runs here for the
        // first time.
        emailField.afterTextChanged(EmailPromptTextChangedListener(this))
    }

    internal fun clearErrorOnTextChange(emailField: EditText, text: Editable) {
        // Empty text leaves any existing error in place, and the first non-empty change clears it.
        if (text.isNotEmpty()) {
            emailField.error = null
        }
    }

    private fun bindStrings() {
        saveEmailButton.text = stringResolver.saveButtonText()
        emailLayout.hint = stringResolver.emailHint()
        promptTitle.text = stringResolver.promptTitleText()
    }

    fun showInvalidEmailError() {
        emailLayout.error = stringResolver.invalidEmailText()
    }

    fun showMissingEmailError() {
        emailLayout.error = stringResolver.missingEmailText()
    }

    fun setListener(buttonClick: (StoreAction) -> (Unit)) {
        // Calling this again replaces both earlier listeners rather than adding to them.
        saveEmailButton.setOnClickListener(EmailSubmitClickListener(this, buttonClick))
        emailField.setOnEditorActionListener(EmailSubmitEditorListener(this, buttonClick))
    }

    companion object {

        @JvmStatic
        fun dispatchAction(view: BeaconEmailPromptView, onAction: (StoreAction) -> (Unit)) {
            // The text is read at dispatch time and passed on without validation, so an empty
            // field yields a SetEmail with an empty string.
            val email = view.emailField.text.toString()
            val action = StoreAction.SetEmail(email)
            onAction(action)
        }
    }
}
