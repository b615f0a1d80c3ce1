/*
 * Returns the form's custom-fields view from the customfields package, found by id and cast on
 * every invocation.
 */
package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.widget.customfields.BeaconFormCustomFieldsView
import com.melvinia.beacon.ui.R

internal class FormCustomFieldsViewLookup(private val form:BeaconFormView) : () -> BeaconFormCustomFieldsView {
    override fun invoke():BeaconFormCustomFieldsView =
        form.findViewById(R.id.message_custom_fields) as BeaconFormCustomFieldsView
}
