package com.melvinia.beacon.internal.extensions

import retrofit2.HttpException

fun HttpException.is404(): Boolean = code() == 404
