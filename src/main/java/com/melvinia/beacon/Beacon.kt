package com.melvinia.beacon

import android.app.Application
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.emptyPreFilledForm

/**
 * The help centre as the host sets it up: build it once with the beacon id, then open it through
 * BeaconActivity.
 */
class Beacon private constructor() {

    class Builder {
        private var beaconId = ""

        fun withBeaconId(beaconId: String): Builder {
            this.beaconId = beaconId
            return this
        }

        fun build(): Beacon {
            datastore().setBeaconId(beaconId)
            return Beacon()
        }
    }

    companion object {
        private var datastore: BeaconDatastore? = null

        /**
         * The host gives no Context, so the datastore is bound to the running application, which
         * the framework's ActivityThread knows from before Application.onCreate.
         */
        @JvmStatic
        @Synchronized
        fun datastore(): BeaconDatastore = datastore ?: BeaconDatastore(
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        ).also { datastore = it }

        /** The host has no way to turn network logs on. */
        @JvmStatic
        fun logsEnabled() = false

        @JvmStatic
        fun isLoggedIn() = datastore().isLoggedIn

        /** Forgets the contact form's draft and pre-filled values. */
        @JvmStatic
        fun contactFormReset() {
            datastore().clearContactFormDraft()
            datastore().preFilledForm = emptyPreFilledForm()
        }

        @JvmStatic
        fun addPreFilledForm(form: PreFilledForm) {
            datastore().preFilledForm = form
        }
    }
}
