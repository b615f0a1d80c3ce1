/*
 * Starts a search when the search field sends the keyboard's search action or an Enter key. It
 * copies the field text into the screen's query, hides the keyboard and calls triggerSearch, which
 * ignores an empty query.
 */
package com.melvinia.beacon.internal.domain.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.melvinia.beacon.internal.extensions.hideKeyboard

internal class SearchEditorActionListener(
    private val activity: BeaconSearchActivity
) : TextView.OnEditorActionListener {
    override fun onEditorAction(
        view: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> true
            // For IME_NULL, only an Enter key event counts as handled; any other key returns false
            // and leaves the event to the view.
            EditorInfo.IME_NULL -> {
                when (event!!.keyCode) {
                    KeyEvent.KEYCODE_ENTER -> true
                    else -> false
                }
            }
            else -> return false
        }.also { handled ->
            if (handled) {
                activity.searchQuery = activity.searchView.text.toString()
                activity.searchView.hideKeyboard()
                activity.triggerSearch()
            }
        }
    }
}
