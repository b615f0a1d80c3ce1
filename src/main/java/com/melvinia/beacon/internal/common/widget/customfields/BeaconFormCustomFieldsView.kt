/*
 * Vertical layout that holds one editor view per custom field and reports their values back.
 * bindState reacts only to a Loaded state: it builds the editors once from the field list, marks
 * required fields that are missing, and shows the layout, or clears and hides everything when
 * custom fields are disabled or absent. The map of editors keyed by field id is the shared state:
 * bindState fills it, while getFieldValues and isValid read from it. Values typed by the user
 * reach the caller through the dataValueChanged callback handed to each editor.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomFieldType
import com.melvinia.beacon.internal.store.BeaconViewState

class BeaconFormCustomFieldsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), KoinAccessor {

    /**
     * Resolved lazily from the current scope, so the Koin lookup happens only when the first
     * missing-field message is needed.
     */
    private val stringResolver: BeaconStringResolver by lazy(StringResolverLazyInject(getKoin(), null, currentScope(), null))

    /**
     * Editors keyed by field id; an empty map also means no editors are built yet, which is what
     * lets updateVisibility build them.
     */
    private val customFieldWidgets: MutableMap<Int, CustomFieldEditor> = mutableMapOf()

    fun bindState(
        input: BeaconViewState,
        dataValueChanged: (BeaconCustomField, BeaconCustomFieldValue) -> Unit
    ) {
        // Any other state is ignored, leaving the current editors and visibility unchanged.
        when (input) {
            is BeaconViewState.Loaded -> {
                // Values from the state win; the form data's values are used only when the state's
                // map is empty.
                updateVisibility(
                    enabled = input.config.customFieldsEnabled,
                    fields = input.customFields,
                    missingRequiredFields = input.missingFields.missingRequiredCustomFields,
                    values = if (input.customFieldValues.isEmpty()) input.formData.customFieldValues else input.customFieldValues,
                    dataValueChanged = dataValueChanged
                )
            }
        }
    }

    private fun updateVisibility(
        enabled: Boolean,
        fields: List<BeaconCustomField>,
        missingRequiredFields: List<BeaconCustomField>,
        values: Map<Int, String>,
        dataValueChanged: (BeaconCustomField, BeaconCustomFieldValue) -> Unit
    ) {
        if (enabled && fields.isNotEmpty()) {
            // Editors are built only once, so later binds with different fields or values neither
            // rebuild them nor reset their contents.
            if (customFieldWidgets.isEmpty()) {
                addFields(fields, dataValueChanged, values)
            }
            showMissingFieldMessages(missingRequiredFields)
            show()
        } else {
            // Dropping every editor here means the next enabled bind rebuilds them from the values
            // current at that time.
            removeAllViews()
            customFieldWidgets.clear()
            hide()
        }
    }

    fun isValid(): Boolean {
        val allFields = getFieldValues()

        // Only required fields count; with no required field, or no editors at all, takeIf yields
        // null and the result is true. Example: required values "a" and "" give false.
        return allFields
            .filter { it.key.required }
            .takeIf { it.isNotEmpty() }
            ?.none { entry -> entry.value.value.isEmpty() } ?: true
    }

    fun getFieldValues(): Map<BeaconCustomField, BeaconCustomFieldValue> {
        val result: MutableMap<BeaconCustomField, BeaconCustomFieldValue> = mutableMapOf()

        // Pairs are collected in the map's insertion order, each keyed by the field its editor
        // reports.
        for (widget in customFieldWidgets.values) {
            val fieldAndValuePair = widget.getFieldAndValuePair()
            result[fieldAndValuePair.first] = fieldAndValuePair.second
        }

        return result
    }

    private fun showMissingFieldMessages(fields: List<BeaconCustomField>) {
        if (fields.isNotEmpty()) {
            for (field in fields) {
                // Only missing fields that already have an editor get the message. Unknown ids are
                // skipped.
                customFieldWidgets[field.id]?.setErrorMessage(stringResolver.customFieldMessage())
            }
        }
    }

    private fun addFields(
        fields: List<BeaconCustomField>,
        dataValueChanged: (BeaconCustomField, BeaconCustomFieldValue) -> Unit,
        values: Map<Int, String>
    ) {
        for (field in fields) {
            // A field with no entry in values gets null, which notifyValue treats as having no
            // initial value.
            addField(field, dataValueChanged, values[field.id])
        }
    }

    private fun addField(
        field: BeaconCustomField,
        dataValueChanged: (BeaconCustomField, BeaconCustomFieldValue) -> Unit,
        value: String?
    ) {
        // The field type picks the editor class; every type other than date and dropdown falls
        // back to a single-line editor.
        val fieldView: FrameLayout = when (field.type) {
            BeaconCustomFieldType.date -> DateCustomFieldView(context, null, 0, dataValueChanged)
            BeaconCustomFieldType.dropdown -> DropdownCustomFieldView(context, null, 0, dataValueChanged)
            else -> SingleLineCustomFieldView(context, null, 0, dataValueChanged)
        }.apply {
            // Viewing the editor as a CustomFieldEditor gives access to setField and setValue on
            // the new view.
            val fieldEditingView: CustomFieldEditor = this

            // generateViewId returns an id that does not clash with resource-generated ids.
            id = ViewCompat.generateViewId()
            this@BeaconFormCustomFieldsView.addView(this)
            fieldEditingView.setField(field)

            notifyValue(fieldEditingView, field.id, value)

            // Stored under the field id, so a duplicate id in fields replaces the earlier map
            // entry while both views stay in the layout.
            customFieldWidgets[field.id] = this
        }
    }

    private fun notifyValue(fieldEditingView: CustomFieldEditor, fieldId: Int, value: String?) {
        // Null, empty or whitespace-only values are skipped, leaving the editor at its initial
        // state.
        if (!value.isNullOrBlank()) {
            fieldEditingView.setValue(BeaconCustomFieldValue(id = fieldId, value = value))
        }
    }
}
