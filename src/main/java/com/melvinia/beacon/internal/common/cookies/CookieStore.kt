package com.melvinia.beacon.internal.common.cookies

import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore
import okhttp3.Cookie
import okhttp3.Response

/**
 * Keeps the cookies a docs response sets; a new cookie replaces the stored one of the same name.
 */
internal class CookieStore(private val datastore: CookieDatastore) {

    fun save(response: Response) {
        val received = Cookie.parseAll(response.request().url(), response.headers())
        if (received.isEmpty()) {
            return
        }
        val byName = datastore.cookies.associateBy { it.substringBefore('=') }.toMutableMap()
        received.forEach { byName[it.name()] = it.name() + "=" + it.value() }
        datastore.cookies = byName.values.toSet()
    }
}
