/*
 * Counts app opens and crashes in the shared preferences and uses those counts to decide whether
 * to show an in-app rating dialog. The increment functions read each counter, add one and commit
 * it. checkAndAskForReview reads both counters, restarts the open count after a prompt was shown,
 * and prompts only when the history is crash-free. A chosen rating is reported to Sentry and marks
 * the app rated. Written feedback opens a prefilled Beacon contact form.
 */
package com.elmedex.elmedex

import android.content.Context
import android.content.SharedPreferences
import com.codemybrainsout.ratingdialog.RatingDialog
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.model.BeaconScreens
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.ui.BeaconActivity
import io.sentry.core.Sentry

/**
 * The running application's preferences, read at each use.
 */
val prefs: SharedPreferences get() = ApplicationController.getInstance().prefs
/**
 * The increment functions and checkAndAskForReview must use these same keys to see each other's
 * values.
 */
const val CRASH_COUNT = "crash_count"
const val OPEN_COUNT = "open_count"
const val RATED = "rated"
const val RATE_ASKED = "rate_asked"

fun incrementAppCrashesCount() {
    val editor = prefs.edit()
    // A missing key reads as 0, so the first crash stores 1; commit writes synchronously before
    // returning.
    editor.putInt(CRASH_COUNT, prefs.getInt(CRASH_COUNT, 0) + 1)
    editor.commit()
}

fun incrementAppOpenCount() {
    val editor = prefs.edit()
    editor.putInt(OPEN_COUNT, prefs.getInt(OPEN_COUNT, 0) + 1)
    editor.commit()
}

fun checkAndAskForReview(context: Context) {
    val rated = prefs.getBoolean(RATED, false)
    val rateAsked = prefs.getBoolean(RATE_ASKED, false)
    val crashCount = prefs.getInt(CRASH_COUNT, 0)
    val openCount = prefs.getInt(OPEN_COUNT, 0)

    //Reset the open counter and the asked flag once the prompt was shown
    if (rateAsked) {
        // The counter restarts at 0, so after a prompt ten more opens are needed before the next
        // one.
        prefs.edit().putInt(OPEN_COUNT, 0).commit()
        prefs.edit().putBoolean(RATE_ASKED, false).commit()
    }
    // Re-read so the reset just above is seen; openCount still holds the value from before the
    // reset.
    val openCountNew = prefs.getInt(OPEN_COUNT, 0)

    //Ask only if not rated yet, opened often enough and no crashes recorded
    if (!rated && openCountNew >= 10 && crashCount == 0) {
        val controller = ApplicationController.getInstance()
        // Trial accounts return before the asked flag is set, so their open counter keeps growing.
        if (controller.accountInfoTrial) return
        // Set before showing, so the next check restarts the counter even if the dialog is
        // dismissed.
        prefs.edit().putBoolean(RATE_ASKED, true).commit()
        RatingDialog.Builder(context)
            .threshold(4f)
            .title("How was your experience with us?")
            .titleTextColor(R.color.black)
            .positiveButtonText("Not Now")
            .negativeButtonText("Never")
            .positiveButtonTextColor(R.color.colorPrimary)
            .negativeButtonTextColor(R.color.grey_500)
            .formTitle("Submit Feedback")
            .formHint("Tell us where we can improve")
            .formSubmitText("Submit")
            .formCancelText("Cancel")
            .onRatingChanged(object : RatingDialog.Builder.RatingDialogListener {
                override fun onRatingSelected(rating: Float, thresholdCleared: Boolean) {
                    Sentry.setExtra("feedback", rating.toString())
                    Sentry.captureMessage("App rating left")
                    // Any rating marks the app rated and stops further prompts, because
                    // thresholdCleared is not checked.
                    prefs.edit().putBoolean(RATED, true).commit()
                }

            })
            .onRatingBarFormSumbit(object : RatingDialog.Builder.RatingDialogFormListener {
                override fun onFormSubmitted(feedback: String) {
                    // Reset before prefilling, so the form starts from the values given here.
                    Beacon.contactFormReset()
                    Beacon.addPreFilledForm(PreFilledForm("", "Android app issue", feedback, emptyMap(), emptyList()))
                    BeaconActivity.open(
                        context,
                        BeaconScreens.CONTACT_FORM_SCREEN,
                        ArrayList<String>()
                    )
                }
            })
            .build()
            .show()
    }
}
