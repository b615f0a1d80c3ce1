/*
 * Records which contact form entries are missing. isComplete is true only when no flag is set and
 * no required custom field is listed.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.model.BeaconCustomField

data class MissingFields(
  val nameMissing: Boolean,
  val subjectMissing: Boolean,
  val messageMissing: Boolean,
  val emailMissing: Boolean,
  val missingRequiredCustomFields: List<BeaconCustomField>
) {
  val isComplete: Boolean
    get() {
      return !nameMissing &&
          !subjectMissing &&
          !messageMissing &&
          !emailMissing &&
          missingRequiredCustomFields.isEmpty()
    }
}
