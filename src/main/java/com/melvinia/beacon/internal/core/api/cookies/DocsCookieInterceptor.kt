package com.melvinia.beacon.internal.core.api.cookies

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored docs cookies with every request that carries none of its own.
 */
internal class DocsCookieInterceptor(private val datastore: CookieDatastore) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val cookies = datastore.cookies
        if (cookies.isEmpty() || request.header(cookieHeaderKey) != null) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header(cookieHeaderKey, cookies.joinToString("; ")).build())
    }

    companion object {
        private const val cookieHeaderKey = "Cookie"
    }
}
