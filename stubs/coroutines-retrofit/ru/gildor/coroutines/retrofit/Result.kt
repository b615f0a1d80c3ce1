/*
 * Stand-in for the coroutines adapter of Retrofit calls that the SDK imports (no registry serves
 * it here): written from the SDK's callers, with only the members they use.
 */
package ru.gildor.coroutines.retrofit

import retrofit2.HttpException

/**
 * The outcome of a call: a body (Ok), an HTTP error status (Error), or a failure before any
 * response (Exception). Ok and Error carry the raw OkHttp response.
 */
sealed class Result<out T : Any> {

    data class Ok<out T : Any>(val value: T, val response: okhttp3.Response) : Result<T>()

    data class Error(val exception: HttpException, val response: okhttp3.Response) : Result<Nothing>()

    data class Exception(val exception: Throwable) : Result<Nothing>()
}

/**
 * The body of an Ok result; an Error or Exception result throws its exception.
 */
fun <T : Any> Result<T>.getOrThrow(): T = when (this) {
    is Result.Ok -> value
    is Result.Error -> throw exception
    is Result.Exception -> throw exception
}
