package com.elmedex.elmedex

/**
 * Messages shown to the user; Java reads them through getDescription().
 */
enum class Error(val description: String) {
    ERROR_SOMETHING_WENT_WRONG("Something went wrong. Please try again.")
}
