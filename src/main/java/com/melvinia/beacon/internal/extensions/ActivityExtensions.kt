package com.melvinia.beacon.internal.extensions

import android.app.Activity
import android.content.Intent
import android.support.v4.app.NavUtils
import com.melvinia.beacon.internal.common.BaseBeaconActivity

fun Activity.finishWithResult(resultCode: Int) {
    setResult(resultCode)
    finish()
}

/**
 * Up from a screen the customer reached from another one: back to the parent screen the manifest
 * names, or, when it names none, just finishes.
 */
fun Activity.handleUpFromSecondary() {
    val parentIntent = NavUtils.getParentActivityIntent(this)
    if (parentIntent == null) {
        finish()
    } else {
        NavUtils.navigateUpTo(this, parentIntent)
    }
}

/**
 * The string extra of the intent that started this activity, or an empty text when there is none.
 */
fun Activity.getIntentStringExtra(key: String): String = intent.getStringExtra(key) ?: ""

/**
 * Asks the customer to pick a file of any type; the result comes back to onActivityResult, where
 * handleAttachment takes it.
 */
fun Activity.openFileSelector() {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
        .setType("*/*")
        .addCategory(Intent.CATEGORY_OPENABLE)
    startActivityForResult(Intent.createChooser(intent, null), BaseBeaconActivity.requestCodeAttachment)
}

/**
 * The same as [Activity.openFileSelector], for callers that hold the activity as an argument.
 */
@JvmName("openFileSelectorFor")
fun openFileSelector(activity: Activity) = activity.openFileSelector()
