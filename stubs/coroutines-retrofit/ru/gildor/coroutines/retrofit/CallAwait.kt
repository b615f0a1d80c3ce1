/*
 * Stand-in for the coroutines adapter of Retrofit calls that the SDK imports (no registry serves
 * it here): written from the SDK's callers, with only the members they use.
 */
package ru.gildor.coroutines.retrofit

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Runs the call and suspends until its response comes, whatever its status; a failure before any
 * response is thrown. Cancelling the coroutine cancels the call.
 */
suspend fun <T> Call<T>.awaitResponse(): Response<T> = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) = continuation.resume(response)

        override fun onFailure(call: Call<T>, t: Throwable) = continuation.resumeWithException(t)
    })
}

/**
 * Runs the call and wraps its outcome in a Result instead of throwing. A successful response
 * without a body is an Exception result.
 */
suspend fun <T : Any> Call<T>.awaitResult(): Result<T> = try {
    val response = awaitResponse()
    val body = response.body()
    when {
        !response.isSuccessful -> Result.Error(HttpException(response), response.raw())
        body == null -> Result.Exception(NullPointerException("Response body is null"))
        else -> Result.Ok(body, response.raw())
    }
} catch (e: kotlinx.coroutines.CancellationException) {
    throw e
} catch (t: Throwable) {
    Result.Exception(t)
}
