package com.melvinia.beacon.internal.common

/**
 * The texts relative dates are written with: one for less than a minute ago, and format strings
 * taking the number of minutes, hours or days.
 */
class RelativeTimeLabels(
    val justNow: String,
    val minutesAgo: String,
    val hoursAgo: String,
    val daysAgo: String
)
