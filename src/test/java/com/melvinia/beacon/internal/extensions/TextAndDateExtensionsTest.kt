/*
 * Checks three text helpers, with Robolectric supplying an application context: e-mail validation,
 * relative-time labels built from a string resolver, and HTML rendering into a TextView with image
 * spans.
 */
package com.melvinia.beacon.internal.extensions

import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.common.widget.BeaconHtmlImageGetter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.Instant

/**
 * The text rules the screens rest on: which e-mail addresses the contact form accepts, how a date
 * is told as time ago, and how a thread's HTML body is shown.
 */
@RunWith(RobolectricTestRunner::class)
class TextAndDateExtensionsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun onlyACompleteAddressIsAValidEmail() {
        assertTrue("ann@example.test".isValidForEmail())
        assertFalse("ann@".isValidForEmail())
        assertFalse("ann example.test".isValidForEmail())
        // A blank string is rejected too.
        assertFalse(" ".isValidForEmail())
    }

    @Test
    fun relativeTimeCountsMinutesThenHoursThenDays() {
        val labels = BeaconStringResolver(context, BeaconDatastore(context)).relativeTimeLabels()
        // Builds an instant string some seconds before now; the extra 10 s keep each case off its
        // unit boundary, so 5 * 60 + 10 = 310 s reads as 5 min.
        fun ago(seconds: Long) = Instant.now().minusSeconds(seconds).toString()

        assertEquals("just now", ago(30).relativeTime(labels))
        assertEquals("5 min ago", ago(5 * 60 + 10).relativeTime(labels))
        // The same rule is also callable as a plain function that takes the date string first.
        assertEquals("3 h ago", relativeTime(ago(3 * 3600 + 10), labels))
        assertEquals("2 d ago", ago(2 * 86400 + 10).relativeTime(labels))
        // A string that does not parse as a date yields an empty label rather than an error.
        assertEquals("", "not a date".relativeTime(labels))
    }

    @Test
    fun htmlBodyIsShownAsTextWithItsImages() {
        val body = TextView(context)
        body.text = "<p>Hello <b>there</b></p><img src=\"file:///missing/picture.png\">"

        // The view's text is the raw HTML; the call replaces it with spanned text.
        body.formatTextAsHtmlWithImages()

        val text = body.text as Spanned
        assertTrue(text.toString().startsWith("Hello there"))
        val images = text.getSpans(0, text.length, ImageSpan::class.java)
        assertEquals(1, images.size)
        // The image's file does not exist, so its span holds the placeholder drawable.
        assertTrue(images[0].drawable is BeaconHtmlImageGetter.PlaceholderDrawable)
    }
}
