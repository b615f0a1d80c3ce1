/*
 * Builds a BeaconFormView in a plain activity and binds it to a loaded state with two custom
 * fields. The test then fills the form in step by step to find when isFormValid turns true. It
 * also checks which values reach the field callback and what formInputs reports. The theme and the
 * Koin graph are set up before the view is constructed.
 */
package com.melvinia.beacon.internal.common.widget

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.di.KoinInitialiser
import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomFieldOption
import com.melvinia.beacon.internal.model.BeaconCustomFieldType
import com.melvinia.beacon.internal.store.BeaconViewState
import com.melvinia.beacon.internal.store.StoreDefaults
import com.melvinia.beacon.model.emptyPreFilledForm
import com.melvinia.beacon.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconFormViewTest {

    @Test
    fun sendIsAllowedOnlyWhenEveryShownAndRequiredFieldIsFilled() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        activity.setTheme(R.style.hs_beacon_Theme)
        HelpDeskStub.url // the SDK's Koin graph reads the base URLs once
        KoinInitialiser.start(activity.applicationContext)
        val form = BeaconFormView(activity)
        activity.setContentView(form)
        val order = BeaconCustomField(1, "Order number")
        // Device is the field this flow shows to be required: the form stays invalid until one of
        // its options is picked.
        val device = BeaconCustomField(2, "Device", true, BeaconCustomFieldType.dropdown, listOf(BeaconCustomFieldOption(3, "Android TV")))
        // showSubject is false, so the form becomes valid without any subject being typed.
        val state = BeaconViewState.Loaded(
            listOf(order, device), emptyList(), BeaconContactForm(showName = true, showSubject = false, customFieldsEnabled = true),
            emptyMap(), StoreDefaults.emptyValidation(), false, emptyPreFilledForm()
        )
        val reported = mutableListOf<Pair<Int, String>>()
        // The field callback records each custom field's id with the value it reports.
        form.bind(state, {}, {}, {}, {}, {}, {}, { field, value -> reported.add(field.id to value.value) }, true, true)
        fun type(id: Int, text: String) = form.findViewById<EditText>(id).setText(text)

        type(R.id.message_message, "The VPN does not connect.")
        type(R.id.message_name, "Ada")
        type(R.id.message_email, "ada@")
        assertFalse(form.isFormValid())
        type(R.id.message_email, "ada@elmedex.example")
        // A well-formed email alone is not enough while the required dropdown is still empty.
        assertFalse(form.isFormValid())

        val fields = form.findViewById<ViewGroup>(R.id.message_custom_fields)
        fields.getChildAt(0).findViewById<EditText>(R.id.custom_field_text).setText("A-17")
        fields.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(activity.application).latestPopupWindow.contentView
        // The popup's content is either the ListView itself or a container whose first child is
        // the ListView.
        val options = popup as? ListView ?: (popup as ViewGroup).getChildAt(0) as ListView
        // Position 1 holds the only option, so one row comes before the options. The value
        // reported is the option's id, 3, not its label.
        options.performItemClick(options.getChildAt(1), 1, 1)
        assertTrue(form.isFormValid())
        assertEquals(listOf(1 to "A-17", 2 to "3"), reported)
        // Both custom fields hold values, so both appear, keyed by field id.
        assertEquals(mapOf(1 to "A-17", 2 to "3"), form.formInputs.nonEmptyFieldsById())
    }
}
