/*
 * Turns a tap on a dropdown row into the owner's new value, then closes the popup.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.support.v7.widget.ListPopupWindow
import android.view.View
import android.widget.AdapterView
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.emptyCustomFieldValue

internal class DropdownItemClickListener(
    private val owner: DropdownCustomFieldView,
    private val popup: ListPopupWindow
) : AdapterView.OnItemClickListener {

  override fun onItemClick(
      parent: AdapterView<*>?,
      view: View?,
      position: Int,
      id: Long
  ) {
    val selectedName = owner.items[position][owner.titleKey]
    val selectedId = owner.items[position][owner.valueKey]
    // A row whose title equals the owner's empty label clears the value; any other row stores the
    // field id with that row's option id as text, e.g. id 7 becomes "7".
    when {
      "$selectedName" == owner.emptyLabel -> {
        owner.setValue(emptyCustomFieldValue())
      }
      else -> {
        owner.setValue(BeaconCustomFieldValue(owner.customField.id, "$selectedId"))
      }
    }
    popup.dismiss()
  }
}
