/*
 * Rebuilds each outgoing request with the datastore's install id in one header, then passes it on
 * down the interceptor chain.
 */
package com.melvinia.beacon.internal.core.api

import com.melvinia.beacon.BeaconDatastore
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds this install's id to every request passing through this client.
 */
internal class DeviceIdInterceptor(private val datastore: BeaconDatastore) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any value the request already carried under this name instead of
        // adding a second one.
        val request = chain.request().newBuilder()
            .header(deviceIdHeaderKey, datastore.getInstallId())
            .build()
        return chain.proceed(request)
    }

    companion object {
        private const val deviceIdHeaderKey = "Melvinia-Device-Id"
    }
}
