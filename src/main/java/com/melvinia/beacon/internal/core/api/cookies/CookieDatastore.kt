package com.melvinia.beacon.internal.core.api.cookies

/**
 * Where the docs cookies are kept between runs, each as "name=value".
 */
interface CookieDatastore {

    var cookies: Set<String>
}
