/*
 * Date editor for a custom field: each call to show builds and opens a fresh date picker set to
 * today's date. A picked date is formatted through a string resource and stored with setValue,
 * which goes through the base editor. A neutral button, labelled by the lazily resolved string
 * resolver, clears the value instead.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.ui.R
import org.threeten.bp.LocalDateTime
import java.text.DecimalFormat

class DateCustomFieldView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttrs: Int,
    dataValueChangedListener: (field: BeaconCustomField, value: BeaconCustomFieldValue) -> Unit
) : BaseCustomFieldView(context, attrs, defStyleAttrs, dataValueChangedListener), KoinAccessor {

    private lateinit var datePickerDialog: DatePickerDialog
    private val stringResolver: BeaconStringResolver by lazy(StringResolverLazyInject(getKoin(), null, currentScope(), null))

    override fun show() {
        val now = LocalDateTime.now()

        datePickerDialog = DatePickerDialog(
            context,
            R.style.hs_beacon_Theme_DatePickerDialogTheme,
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val df = DecimalFormat("00")

                setValue(BeaconCustomFieldValue(
                    id = customField.id,
                    value = String.format(
                        resources.getString(R.string.hs_beacon_custom_field_date),
                        df.format(year),
                        df.format(month.inc()),
                        df.format(dayOfMonth)
                    )
                ))
            },
            now.year,
            now.monthValue.dec(),
            now.dayOfMonth
        )

        datePickerDialog.setButton(
            DialogInterface.BUTTON_NEUTRAL,
            stringResolver.clearButtonLabel(),
            ClearValueClickListener(this)
        )

        datePickerDialog.show()
    }
}
