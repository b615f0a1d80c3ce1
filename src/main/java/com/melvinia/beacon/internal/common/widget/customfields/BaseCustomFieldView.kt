/*
 * Base for custom-field editors: inflates a shared layout holding a labelled input layout and a
 * text box, and keeps the current field and its value. Callers must call setField before setValue
 * or getFieldAndValuePair, since the field is a late-initialized property and reading it earlier
 * throws. setValue stores the value, shows its text through the overridable labelFor, then reports
 * the field and value to the constructor's listener. Subclasses supply show to let the user pick a
 * value.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.support.design.widget.TextInputLayout
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R

abstract class BaseCustomFieldView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  private val dataValueChangedListener: (BeaconCustomField, BeaconCustomFieldValue) -> Unit
) : FrameLayout(context, attrs, defStyleAttr), CustomFieldEditor, KoinAccessor {

  /**
   * Looked up lazily so the search runs only after init has inflated the layout, even though these
   * properties are declared before the init block.
   */
  private val inputLayout by lazy { findViewById<TextInputLayout>(R.id.custom_field_input_layout) }
  private val editText by lazy { findViewById<EditText>(R.id.custom_field_popup_text) }
  private val stringResolver by inject<BeaconStringResolver>()

  private var value: BeaconCustomFieldValue = emptyCustomFieldValue()

  internal lateinit var customField: BeaconCustomField

  init {
    inflate(context, R.layout.hs_beacon_view_custom_field_popup, this)
  }

  private fun updateHint() {
    inputLayout.hint = stringResolver.defaultFieldHint()
  }

  /**
   * Required fields get a label built by the resolver from the field name; either branch replaces
   * any hint set earlier by updateHint.
   */
  private fun applyFieldConfig(field: BeaconCustomField) {
    if (field.required) {
      inputLayout.hint = stringResolver.requiredFieldLabel(field.name)
    } else {
      inputLayout.hint = field.name
    }
  }

  private fun clearError() = with(inputLayout) { error = null }

  abstract fun show()

  open fun labelFor(customFieldValue: BeaconCustomFieldValue): String =
    customFieldValue.value

  /**
   * An empty label leaves any error set through setErrorMessage in place, so only a non-empty
   * value hides it.
   */
  private fun showValue(customFieldValue: BeaconCustomFieldValue) {
    val label = labelFor(customFieldValue)
    editText.text = SpannableStringBuilder(label)
    if (label.isNotEmpty()) {
      clearError()
    }
  }

  override fun getFieldAndValuePair(): Pair<BeaconCustomField, BeaconCustomFieldValue> = Pair(customField, value)

  override fun setValue(customFieldValue: BeaconCustomFieldValue) {
    this.value = customFieldValue
    showValue(customFieldValue)
    dataValueChangedListener.invoke(customField, customFieldValue)
  }

  /**
   * Click handlers go on the container, the input layout and the text box, each given this view,
   * so a tap on any of them reaches the same owner.
   */
  override fun setField(beaconCustomField: BeaconCustomField) {
    this.customField = beaconCustomField
    setOnClickListener(FieldShowClickListener(this))
    inputLayout.setOnClickListener(InputLayoutShowClickListener(this))
    editText.setOnClickListener(EditTextShowClickListener(this))
    applyFieldConfig(customField)
  }

  override fun setErrorMessage(errorMessage: String?) {
    inputLayout.error = errorMessage
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    updateHint()
  }
}
