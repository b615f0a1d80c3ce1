/*
 * Adds fixed origin and release headers to every request that passes through the OkHttp chain.
 */
package com.melvinia.beacon.internal.core.api

import okhttp3.Interceptor
import okhttp3.Response

internal class SDKIdentifierInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response {
        // A null chain ends the call with an exception instead of a response.
        val interceptChain = chain ?: throw RuntimeException("Interceptor.chain is null")
        val currentRequest = interceptChain.request()
        // header() replaces any value already set under the same name, so each header is sent only
        // once.
        val requestWithIdentifiers = currentRequest.newBuilder()
            .header(originHeaderKey, originHeaderValue)
            .header(releaseHeaderKey, "1.0.5")
            .build()
        return chain.proceed(requestWithIdentifiers)
    }

    companion object {
        private const val originHeaderKey = "Melvinia-Origin"
        private const val originHeaderValue = "Beacon-Android"
        private const val releaseHeaderKey = "Melvinia-Release"
    }
}
