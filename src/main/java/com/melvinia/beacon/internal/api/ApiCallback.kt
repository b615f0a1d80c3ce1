package com.melvinia.beacon.internal.api

import okhttp3.ResponseBody

/**
 * Hears of a callback-based call: it started, then either its body arrived or it failed.
 */
interface ApiCallback {

    fun onStart()

    fun onResponse(body: ResponseBody)

    fun onFailure(throwable: Throwable)
}
