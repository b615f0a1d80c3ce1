/*
 * Presents one custom form field as a labelled text input, inflated from a layout that holds a
 * TextInputLayout and its EditText. setField must run first: it stores the field, sets the hint,
 * picks the keyboard and line setup from the field type and attaches the edit handler. setValue
 * then loads a stored value into the input, while setErrorMessage and clearError control the error
 * text. getFieldAndValuePair returns the field together with its latest value.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.support.design.widget.TextInputLayout
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.extensions.toSpannableStringBuilder
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomFieldType
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R
import org.koin.core.Koin
import org.koin.core.scope.Scope

internal class SingleLineCustomFieldView(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    internal val dataValueChangedListener: (BeaconCustomField, BeaconCustomFieldValue) -> Unit
) : FrameLayout(context, attributeSet, defStyleAttr),
    CustomFieldEditor,
    KoinAccessor {

    /**
     * Both views are looked up on first access, which comes after init has inflated the layout
     * that holds them.
     */
    private val inputLayout by lazy<TextInputLayout>(TextFieldInputLayoutLookup(this))
    internal val editText by lazy<EditText>(TextFieldEditTextLookup(this))

    /**
     * The resolver's scope is captured when the view is built; the resolver itself is fetched on
     * first use.
     */
    private val stringResolver: BeaconStringResolver by stringResolver()

    /**
     * Set only by setField; reading it before then, for example through getFieldAndValuePair,
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var customField: BeaconCustomField

    /**
     * Holds the empty value until setValue or an edit replaces it.
     */
    internal var customFieldValue: BeaconCustomFieldValue =
        emptyCustomFieldValue()

    init {
        // Attaches the inflated views as children of this FrameLayout.
        View.inflate(context, R.layout.hs_beacon_view_custom_field_single_line, this)
    }

    internal fun clearError() {
        inputLayout.error = null
    }

    private fun updateHint(field: BeaconCustomField) {
        // A required field named Email shows the resolver's required label built from Email, while
        // an optional field shows Email unchanged.
        if (field.required) {
            val stringHint = stringResolver.requiredFieldLabel(field.name)
            inputLayout.hint = stringHint
        } else {
            inputLayout.hint = field.name
        }
    }

    override fun setValue(customFieldValue: BeaconCustomFieldValue) {
        this.customFieldValue = customFieldValue
        editText.text = customFieldValue.value.toSpannableStringBuilder()
        // An empty value leaves any error that is already shown in place.
        if (editText.text.isNotEmpty()) {
            clearError()
        }
    }

    override fun setField(field: BeaconCustomField) {
        this.customField = field
        updateHint(customField)
        when (field.type) {
            BeaconCustomFieldType.singleline -> {
                editText.inputType = InputType.TYPE_CLASS_TEXT
            }
            BeaconCustomFieldType.multiline -> {
                with(editText) {
                    inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                            InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE

                    // The line count and maximum length come from integer resources, and assigning
                    // filters replaces any earlier filters on the input.
                    setLines(resources.getInteger(R.integer.hs_beacon_message_number_of_lines))

                    filters = arrayOf(
                        InputFilter.LengthFilter(
                            resources.getInteger(R.integer.hs_beacon_message_multi_line_length)
                        )
                    )
                    // Starts the text at the top-left of the taller box.
                    gravity = Gravity.TOP or Gravity.LEFT
                }
            }
            BeaconCustomFieldType.number -> {
                editText.inputType = InputType.TYPE_CLASS_NUMBER
            }
        }

        // Runs after every edit: stores the new text under the field's id, clears the error once
        // there is text and notifies the listener.
        editText.afterTextChanged(EditTextChangeHandler(this))
    }

    override fun setErrorMessage(errorMessage: String?) {
        // Passing null removes the error text.
        inputLayout.error = errorMessage
    }

    override fun getFieldAndValuePair(): Pair<BeaconCustomField, BeaconCustomFieldValue> {
        return customField to customFieldValue
    }

    override fun getKoin(): Koin {
        return super<KoinAccessor>.getKoin()
    }

    override fun currentScope(): Scope {
        return super<KoinAccessor>.currentScope()
    }
}
