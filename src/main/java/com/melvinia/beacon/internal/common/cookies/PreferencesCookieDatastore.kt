/*
 * Stores the cookie strings as one string set under a single key in a private preferences file;
 * the whole set is read and replaced at once.
 */
package com.melvinia.beacon.internal.common.cookies

import android.content.Context
import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore

/**
 * Keeps the docs cookies in the app's SharedPreferences.
 */
internal class PreferencesCookieDatastore(context: Context) : CookieDatastore {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * A missing key reads as an empty set. The getter returns a copy made by toSet, and the
     * setter's apply writes to disk in the background.
     */
    override var cookies: Set<String>
        get() = preferences.getStringSet(COOKIES, emptySet())!!.toSet()
        set(value) = preferences.edit().putStringSet(COOKIES, value).apply()

    companion object {
        private const val PREFERENCES = "com.melvinia.beacon.cookies"
        private const val COOKIES = "cookies"
    }
}
