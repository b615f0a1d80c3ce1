package com.melvinia.beacon.internal.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.melvinia.beacon.attachment.download.AttachmentIntents
import com.melvinia.beacon.core.document.AttachmentSource
import com.melvinia.beacon.internal.common.BeaconStringResolver
import java.io.File
import java.io.IOException

/**
 * Beacon's sub-folder of the app's files or cache folder, which BeaconFileProvider shares.
 */
private const val BEACON_FOLDER = "beacon"

val Uri.isContentScheme: Boolean
    get() = scheme == ContentResolver.SCHEME_CONTENT

val Uri.isFileScheme: Boolean
    get() = scheme == ContentResolver.SCHEME_FILE

/**
 * Beacon's sub-folder of this folder, emptied (or made) and returned.
 */
fun File.cleanUpBeaconFolder(): File = File(this, BEACON_FOLDER).apply {
    deleteRecursively()
    mkdirs()
}

/**
 * The same as [File.cleanUpBeaconFolder], for callers that hold the folder as an argument.
 */
@JvmName("cleanUpBeaconFolderOf")
fun cleanUpBeaconFolder(dir: File) = dir.cleanUpBeaconFolder()

/**
 * Starts the viewer the intent asks for; onError runs when no app can show it.
 */
private fun Context.view(intent: Intent, onError: () -> Unit) {
    if (this !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        onError()
    }
}

/**
 * Opens a file of Beacon's folders in a viewer, through BeaconFileProvider; onError runs when no
 * app can open it.
 */
fun Context.openFile(file: File, onError: () -> Unit) = view(AttachmentIntents.createViewIntent(this, file), onError)

/**
 * Opens the content at uri in a viewer, letting it read the content; a file URI is shared through
 * BeaconFileProvider. Nothing happens when no app can open it.
 */
fun Context.openFileFromUri(uri: Uri) = view(
    if (uri.isFileScheme) {
        AttachmentIntents.createViewIntent(this, File(uri.path))
    } else {
        Intent(Intent.ACTION_VIEW).setDataAndType(uri, contentResolver.getType(uri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
) {}

/**
 * The same as [Context.openFileFromUri], for callers that hold the context as an argument.
 */
@JvmName("openFileFromUriWith")
fun openFileFromUri(context: Context, uri: Uri) = context.openFileFromUri(uri)

/**
 * Copies the picked content into Beacon's folder of the app's files. Null when the content
 * resolver knows nothing of uri or the copy fails.
 */
private fun copyToBeaconFolder(context: Context, uri: Uri): HandledAttachment? {
    val source = AttachmentSource.fromContentUri(context, uri) ?: return null
    val copy = File(File(context.filesDir, BEACON_FOLDER).apply { mkdirs() }, source.name)
    try {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { content -> copy.outputStream().use { content.copyTo(it) } }
    } catch (e: IOException) {
        return null
    }
    return HandledAttachment(source, Uri.fromFile(copy).toString())
}

/**
 * Takes the file the customer picked (the uri the picker returned): copied into Beacon's folder, it
 * goes to attachmentHandledAction. When there is none or it cannot be read, errorSnackbarAction gets
 * the resolver's attachment error instead.
 */
fun handleAttachment(
    context: Context,
    uri: Uri?,
    attachmentHandledAction: (HandledAttachment) -> Unit,
    errorSnackbarAction: (String) -> Unit,
    stringResolver: BeaconStringResolver
) {
    val attachment = uri?.let { copyToBeaconFolder(context, it) }
    if (attachment == null) {
        errorSnackbarAction(stringResolver.attachmentError())
    } else {
        attachmentHandledAction(attachment)
    }
}

/**
 * The same as the plain handleAttachment, for callers that are the context.
 */
@JvmName("handleAttachmentIn")
fun Context.handleAttachment(
    uri: Uri?,
    onHandled: (HandledAttachment) -> Unit,
    onError: (String) -> Unit,
    stringResolver: BeaconStringResolver
) = handleAttachment(this, uri, onHandled, onError, stringResolver)
