/*
 * Checks two form rules that need no Android runtime. A validation result counts as complete only
 * when no field is flagged, and form values keep only the custom fields with a non-empty value,
 * keyed by field id.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FormRulesTest {

    @Test
    fun missingFieldsAreCompleteOnlyWithNothingFlagged() {
        val none = StoreDefaults.emptyValidation()
        assertTrue(none.isComplete)
        assertFalse(none.copy(emailMissing = true).isComplete)
        // A single missing required custom field is enough to make the result incomplete.
        assertFalse(none.copy(missingRequiredCustomFields = listOf(BeaconCustomField(id = 2, required = true))).isComplete)
    }

    @Test
    fun formValuesKeepOnlyFilledCustomFieldsById() {
        val values = FormFieldValues(
            "Ann", "", "Hello", "ann@example.test",
            mapOf(
                BeaconCustomField(id = 5) to BeaconCustomFieldValue(5, "card"),
                BeaconCustomField(id = 2) to BeaconCustomFieldValue(2, "")
            ),
            emptyList()
        )
        // Field 2 has an empty value and drops out, while field 5 stays with "card".
        assertEquals(mapOf(5 to "card"), values.nonEmptyFieldsById())
    }
}
