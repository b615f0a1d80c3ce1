package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.model.emptyPreFilledForm

object StoreDefaults {

    /** An empty contact form, before the real one is loaded. */
    fun defaultState(): BeaconViewState = BeaconViewState.Loaded(
        emptyList(), emptyList(), BeaconContactForm(), emptyMap(), emptyValidation(), false, emptyPreFilledForm()
    )

    /** Nothing missing. */
    fun emptyValidation() = MissingFields(false, false, false, false, emptyList())
}
