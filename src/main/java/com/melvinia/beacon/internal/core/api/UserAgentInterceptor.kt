/*
 * Builds a User-Agent string once from the app's package name, a fixed SDK version and the
 * device's build data, then sets it on every request that passes through the OkHttp chain.
 */
package com.melvinia.beacon.internal.core.api

import android.content.Context
import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor to add to each request a user-agent header.
 */
internal class UserAgentInterceptor(context: Context) : Interceptor {

    /**
     * Computed when the interceptor is constructed, so every request shares the same value.
     */
    private val userAgentName = generateUserAgent(context)

    override fun intercept(chain: Interceptor.Chain?): Response {
        val interceptChain = chain ?: throw RuntimeException("Interceptor.chain is null")
        val currentRequest = interceptChain.request()
        val updatedRequest = currentRequest.newBuilder()
            .header(userAgentKey, userAgentName)
            .build()
        return chain.proceed(updatedRequest)!!
    }

    private fun generateUserAgent(context: Context): String {
        val packageName = context.packageName
        val sdkVersion = "1.0.5"

        val brand = Build.BRAND
        val model = Build.MODEL
        val osVersion = Build.VERSION.RELEASE
        // For example: com.example.app Android/1.0.5 (brand; model; Android 9).
        return "$packageName Android/$sdkVersion ($brand; $model; Android $osVersion)"
    }

    companion object {
        private const val userAgentKey = "User-Agent"
    }
}
