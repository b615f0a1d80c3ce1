/*
 * Holds a contact form's entered values, and nonEmptyFieldsById drops custom fields whose value is
 * empty.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField

data class FormFieldValues(
  val name: String,
  val subject: String,
  val message: String,
  val email: String,
  val fields: Map<BeaconCustomField, BeaconCustomFieldValue>,
  var attachments: List<String>
) {

  /**
   * The rest are keyed by field id; if two fields share an id, mapKeys keeps the last one.
   */
  fun nonEmptyFieldsById(): Map<Int, String> {
    return fields.filter { it.value.value.isNotEmpty() }
      .mapKeys { it.key.id }
      .mapValues { it.value.value }
  }
}
