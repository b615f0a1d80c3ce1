/*
 * Builds the SDK with a beacon id and checks what its datastore keeps: the id, and that resetting
 * the contact form clears a saved draft to the empty form, while a pre-filled form added
 * afterwards is kept as given.
 */
package com.melvinia.beacon

import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.emptyPreFilledForm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The SDK as the host sets it up, with no Context of its own to give.
 */
@RunWith(RobolectricTestRunner::class)
class BeaconTest {

    @Test
    fun builtBeaconKeepsItsIdAndTheHostsPreFilledForm() {
        Beacon.Builder().withBeaconId("YOUR_BEACON_ID").build()
        assertEquals("YOUR_BEACON_ID", Beacon.datastore().getBeaconId())

        val form = PreFilledForm("", "Android app issue", "Slow", mapOf(2 to "Phone"), emptyList())
        // The draft differs from the form only in its message, so the reset's effect is visible.
        Beacon.datastore().setContactFormDraft(form.copy(message = "draft"))
        Beacon.contactFormReset()
        Beacon.addPreFilledForm(form)
        assertEquals(emptyPreFilledForm(), Beacon.datastore().contactFormDraft)
        assertEquals(form, Beacon.datastore().preFilledForm)
    }
}
