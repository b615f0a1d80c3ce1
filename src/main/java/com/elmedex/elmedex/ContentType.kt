/*
 * Two body encodings: multipart form data or URL-encoded form.
 */
package com.elmedex.elmedex

public enum class ContentType() {
    FORM_DATA,
    FORM_URLENCODED
}
