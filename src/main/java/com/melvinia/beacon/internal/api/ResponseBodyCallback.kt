/*
 * Adapts Retrofit's Callback for ResponseBody calls to ApiCallback: transport failures pass
 * straight through, successful responses deliver the body, and non-2xx responses become a generic
 * Throwable.
 */
package com.melvinia.beacon.internal.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ResponseBodyCallback(private val listener: ApiCallback) : Callback<ResponseBody> {

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        listener.onFailure(t)
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            listener.onResponse(response.body()!!)
        } else {
            listener.onFailure(Throwable("Server contact failed"))
        }
    }
}
