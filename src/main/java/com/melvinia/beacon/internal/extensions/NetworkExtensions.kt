/*
 * Tells whether a Retrofit HTTP error is a not-found (404) response.
 */
package com.melvinia.beacon.internal.extensions

import java.net.HttpURLConnection
import retrofit2.HttpException

fun HttpException.is404(): Boolean = code() == HttpURLConnection.HTTP_NOT_FOUND
