/*
 * Shows a given message as a long-duration Snackbar anchored to the activity's form view; invoking
 * it as a function calls showMessage.
 */
package com.melvinia.beacon.internal.domain.message

import android.content.Intent
import android.support.design.widget.Snackbar

internal class SnackbarShower(
    private val activity: BeaconSendMessageActivity,
    private val intent: Intent
) : (String) -> Unit {
    fun showMessage(message: String) {
        Snackbar.make(activity.beaconForm, message, Snackbar.LENGTH_LONG).show()
    }

    override fun invoke(message: String) = showMessage(message)
}
