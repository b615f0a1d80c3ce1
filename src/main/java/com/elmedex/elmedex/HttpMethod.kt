/*
 * The only two HTTP methods a caller can pick: GET and POST.
 */
package com.elmedex.elmedex

public enum class HttpMethod() {
    GET,
    POST
}
