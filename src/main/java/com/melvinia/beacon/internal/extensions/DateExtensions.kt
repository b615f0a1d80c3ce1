package com.melvinia.beacon.internal.extensions

import com.melvinia.beacon.internal.common.RelativeTimeLabels
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException
import org.threeten.bp.format.FormatStyle

private const val MINUTES_PER_HOUR = 60
private const val MINUTES_PER_DAY = 24 * MINUTES_PER_HOUR

/**
 * How long ago this ISO-8601 instant was, in the labels' words: under a minute is "just now", then
 * whole minutes up to an hour, whole hours up to a day, and whole days. A date that cannot be read
 * gives an empty text.
 */
fun String.relativeTime(labels: RelativeTimeLabels): String {
    val createdAt = try {
        Instant.parse(this)
    } catch (e: DateTimeParseException) {
        return ""
    }
    val minutes = Duration.between(createdAt, Instant.now()).toMinutes()
    return when {
        minutes < 1 -> labels.justNow
        minutes < MINUTES_PER_HOUR -> String.format(labels.minutesAgo, minutes)
        minutes < MINUTES_PER_DAY -> String.format(labels.hoursAgo, minutes / MINUTES_PER_HOUR)
        else -> String.format(labels.daysAgo, minutes / MINUTES_PER_DAY)
    }
}

/**
 * The same as [String.relativeTime], for callers that hold the date as an argument.
 */
@JvmName("relativeTimeOf")
fun relativeTime(createdAt: String, labels: RelativeTimeLabels): CharSequence = createdAt.relativeTime(labels)

/**
 * This ISO-8601 instant as the local date in the device's medium style (e.g. "12 Jun 2015"), which
 * titles a conversation that has no subject; a date that cannot be read gives an empty text.
 */
fun String.formatForConversationTitle(): String = try {
    DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(Instant.parse(this).atZone(ZoneId.systemDefault()))
} catch (e: DateTimeParseException) {
    ""
}
