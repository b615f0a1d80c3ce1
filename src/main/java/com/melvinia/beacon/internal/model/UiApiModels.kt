package com.melvinia.beacon.internal.model

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue

private val EMPTY_CUSTOM_FIELD_VALUE = BeaconCustomFieldValue(-1, "")

/**
 * The value of a custom field that holds nothing; the same object on every call.
 */
fun emptyCustomFieldValue(): BeaconCustomFieldValue = EMPTY_CUSTOM_FIELD_VALUE
