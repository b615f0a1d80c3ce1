/*
 * Exposes the activity's custom-field setter as a function of field and value, forwarding both
 * unchanged to the activity on every call.
 */
package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField

internal class CustomFieldValueHandler(private val activity: BeaconSendMessageActivity) :
  (BeaconCustomField, BeaconCustomFieldValue) -> Unit {
  override fun invoke(
    field: BeaconCustomField,
    value: BeaconCustomFieldValue
  ) {
    activity.setCustomField(field, value)
  }
}
