package com.melvinia.beacon.internal.extensions

import android.support.v4.text.HtmlCompat
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.util.Patterns
import android.widget.EditText
import android.widget.TextView
import com.melvinia.beacon.internal.common.widget.BeaconHtmlImageGetter

/**
 * Runs block after every change of the text. The watcher is returned so the caller can remove it
 * and add it again.
 */
fun TextView.afterTextChanged(block: (Editable) -> Unit): TextWatcher {
    val watcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) = block(editable)

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
    }
    addTextChangedListener(watcher)
    return watcher
}

/**
 * Sets the text with the cursor after its end.
 */
fun EditText.setTextAndSelect(text: String) {
    setText(text)
    setSelection(text.length)
}

fun String.toSpannableStringBuilder() = SpannableStringBuilder(this)

fun String.fromHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * The same as [String.fromHtml], for callers that hold the HTML as an argument.
 */
@JvmName("fromHtmlOf")
fun fromHtml(html: String): Spanned = html.fromHtml()

/**
 * Block elements are separated by single line breaks instead of blank lines.
 */
fun fromHtmlCompact(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)

/**
 * Reads the view's text as HTML and shows it rendered. Each image first takes no space, and is
 * drawn at the view's width once [BeaconHtmlImageGetter] has loaded it.
 */
fun TextView.formatTextAsHtmlWithImages() {
    text = HtmlCompat.fromHtml(text.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY, BeaconHtmlImageGetter(this), null)
}

/**
 * Shows this preview in view, or hides view when there is no preview or it is blank.
 */
fun String?.bindPreviewText(view: TextView) {
    if (isNullOrBlank()) {
        view.hide()
    } else {
        view.text = this
        view.show()
    }
}

/**
 * Whether this is an e-mail address in the form the platform's pattern accepts; blank is not.
 */
fun String.isValidForEmail(): Boolean = isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
