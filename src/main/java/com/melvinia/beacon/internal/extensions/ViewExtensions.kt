package com.melvinia.beacon.internal.extensions

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * The same as [View.show], for callers that hold the view rather than extend it.
 */
@JvmName("showView")
fun show(view: View) = view.show()

/**
 * The same as [View.hide], for callers that hold the view rather than extend it.
 */
@JvmName("hideView")
fun hide(view: View) = view.hide()

/**
 * Hidden but still taking its space in the layout.
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Shows the view, fading it in from fully transparent over the platform's short animation time.
 */
fun View.fadeIn() {
    alpha = 0f
    show()
    animate().alpha(1f).setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
}

/**
 * Hides the soft keyboard of the window this view is attached to; a detached view changes nothing.
 */
fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Expands the bar, animated.
 */
fun AppBarLayout.expand() = setExpanded(true, true)

/**
 * Collapses the bar, animated.
 */
fun AppBarLayout.collapse() = setExpanded(false, true)
