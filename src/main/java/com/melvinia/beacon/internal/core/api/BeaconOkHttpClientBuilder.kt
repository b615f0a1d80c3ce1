package com.melvinia.beacon.internal.core.api

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber

/**
 * Builds the SDK's one HTTP client: interceptors run in the order they are given, and the log, when
 * enabled, shows each request as it goes out.
 */
internal class BeaconOkHttpClientBuilder {

    private val builder = OkHttpClient.Builder()

    /**
     * Longer timeouts, so a request being debugged is not cut off.
     */
    fun withDebugTimeouts(debug: Boolean): BeaconOkHttpClientBuilder {
        if (debug) {
            builder.connectTimeout(DEBUG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(DEBUG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEBUG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        }
        return this
    }

    fun withLogsEnabled(enabled: Boolean): BeaconOkHttpClientBuilder {
        if (enabled) {
            val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Timber.d(it) })
            builder.addNetworkInterceptor(logging.setLevel(HttpLoggingInterceptor.Level.BODY))
        }
        return this
    }

    fun withCookieInterceptor(interceptor: Interceptor) = add(interceptor)

    fun withUserAgentInterceptor(interceptor: Interceptor) = add(interceptor)

    fun withSDKIdentifierInterceptor(interceptor: Interceptor) = add(interceptor)

    fun withDeviceIdInterceptor(interceptor: Interceptor) = add(interceptor)

    fun build(): OkHttpClient = builder.build()

    private fun add(interceptor: Interceptor): BeaconOkHttpClientBuilder {
        builder.addInterceptor(interceptor)
        return this
    }

    companion object {
        private const val DEBUG_TIMEOUT_SECONDS = 120L
    }
}
