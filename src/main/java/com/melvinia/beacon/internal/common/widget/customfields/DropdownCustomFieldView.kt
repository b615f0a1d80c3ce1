/*
 * Dropdown editor for a custom field with a fixed set of options. setField turns the field's
 * options into a list of title/value maps whose first entry is an empty choice, and show builds a
 * new popup list over those maps on each call. A picked row becomes a value in
 * DropdownItemClickListener, which reads that same list by position. labelFor maps a stored value
 * back to its option label.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.support.v7.widget.ListPopupWindow
import android.util.AttributeSet
import android.widget.SimpleAdapter
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomFieldOption
import com.melvinia.beacon.ui.R

class DropdownCustomFieldView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  dataValueChangedListener: (BeaconCustomField, BeaconCustomFieldValue) -> Unit
) : BaseCustomFieldView(context, attrs, defStyleAttr, dataValueChangedListener), KoinAccessor {

  private val stringResolver by inject<BeaconStringResolver>()

  internal val titleKey = "title"
  internal val valueKey = "value"
  private var options: List<BeaconCustomFieldOption> = emptyList()
  /**
   * Read during construction, which works because stringResolver is declared above and is set up
   * first; the click listener compares row titles to this string to spot the empty choice.
   */
  internal val emptyLabel: String = stringResolver.emptyOptionLabel()
  /**
   * Index 0 is the empty choice and option i sits at index i + 1, matching the popup's row
   * positions.
   */
  internal var items = mutableListOf<HashMap<String, Any>>()

  private fun addOption(option: BeaconCustomFieldOption) {
    val item = HashMap<String, Any>()
    item[titleKey] = option.label
    item[valueKey] = option.id
    items.add(item)
  }

  private fun updateOptions(newOptions: List<BeaconCustomFieldOption>) {
    options = newOptions
    addEmptyOption()
    newOptions.forEach { addOption(it) }
  }

  // First entry lets the user clear the selection
  private fun addEmptyOption() {
    val item = HashMap<String, Any>()
    item[titleKey] = emptyLabel
    item[valueKey] = ""
    items.add(item)
  }

  override fun show() {
    val popup = ListPopupWindow(context)
    val adapter =
      SimpleAdapter(
          context,
          items,
          R.layout.hs_beacon_view_custom_field_dropdown_item,
          arrayOf(titleKey),
          intArrayOf(R.id.custom_field_dropdown_item_text)
      )
    popup.apply {
      setAnchorView(this@DropdownCustomFieldView)
      setAdapter(adapter)
      width = resources.getDimensionPixelSize(R.dimen.hs_beacon_custom_field_popup_dialog_width)
      setOnItemClickListener(DropdownItemClickListener(this@DropdownCustomFieldView, this))
    }
    popup.show()
  }

  override fun setField(beaconCustomField: BeaconCustomField) {
    super.setField(beaconCustomField)
    // The field must carry a non-null options list here, or the !! throws.
    updateOptions(beaconCustomField.options!!)
  }

  override fun labelFor(customFieldValue: BeaconCustomFieldValue): String {
    // Compares each option id in string form with the stored value, e.g. id 7 matches value "7";
    // no match yields an empty label.
    return options.find { "${it.id}" == customFieldValue.value }?.label ?: ""
  }
}
