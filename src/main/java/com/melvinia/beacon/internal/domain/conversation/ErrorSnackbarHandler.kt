/*
 * Shows exceptions to the user as long snackbars on the conversation activity's data view, taking
 * the message text from the activity's strings. Invoking the handler forwards straight to
 * showError.
 */
package com.melvinia.beacon.internal.domain.conversation

import android.content.ActivityNotFoundException
import android.support.design.widget.Snackbar

/**
 * Used as an exception callback; every call shows exactly one long snackbar on
 * activity.dataView.
 */
internal class ErrorSnackbarHandler(
    private val activity: BeaconConversationActivity
) : (Exception) -> Unit {

    override fun invoke(exception: Exception) {
        showError(exception)
    }

    private fun showError(exception: Exception) {
        // ActivityNotFoundException gets the fixed could-not-open-attachment text; every other
        // exception is passed to errorMessage, so the text can depend on it.
        when (exception) {
            is ActivityNotFoundException -> {
                Snackbar.make(
                    activity.dataView,
                    activity.stringsOf().couldNotOpenAttachmentMessage(),
                    Snackbar.LENGTH_LONG
                ).show()
            }
            else -> {
                Snackbar.make(
                    activity.dataView,
                    activity.stringsOf().errorMessage(exception),
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }
}
