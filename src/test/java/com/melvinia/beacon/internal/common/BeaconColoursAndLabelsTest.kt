/*
 * Checks that ConfigBeaconColours derives its colours from the colour in the datastore's config,
 * and that BeaconStringResolver prefers config labels over its default strings. Both read the same
 * datastore, so each case writes datastore.config before it builds or queries them.
 */
package com.melvinia.beacon.internal.common

import android.graphics.Color
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconDisplay
import com.melvinia.beacon.internal.core.model.BeaconLabels
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The screens' colours and labels follow the config the datastore holds.
 */
@RunWith(RobolectricTestRunner::class)
class BeaconColoursAndLabelsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val datastore = BeaconDatastore(context)

    private fun colours(color: String): BeaconColours {
        datastore.config = BeaconConfig(display = BeaconDisplay(color = color))
        return ConfigBeaconColours(context, datastore)
    }

    /**
     * Returns the HSV value component, index 2 of the array colorToHSV fills. White gives 1.0 and
     * black 0.0, so a smaller number means a darker colour.
     */
    private fun brightness(color: Int) = FloatArray(3).also { Color.colorToHSV(color, it) }[2]

    @Test
    fun textAndDarkColoursFollowTheConfiguredColour() {
        val light = colours("#FFEB3B")
        assertEquals(Color.parseColor("#FFEB3B"), light.primaryColor)
        // A light configured colour gets black text and the dark one below gets white. In both
        // cases the dark variant has a lower HSV value than the colour itself.
        assertEquals(Color.BLACK, light.primaryTextColor)
        assertTrue(brightness(light.primaryColorDark) < brightness(light.primaryColor))

        val dark = colours("#1A237E")
        assertEquals(Color.WHITE, dark.primaryTextColor)
        assertTrue(brightness(dark.primaryColorDark) < brightness(dark.primaryColor))

        // A blank configured colour falls back to the fixed default the test pins here.
        assertEquals(Color.parseColor("#32A8D9"), colours("").primaryColor)
    }

    @Test
    fun configLabelsReplaceTheDefaultTextsUnlessBlank() {
        val resolver = BeaconStringResolver(context, datastore)
        // The config is written after the resolver was built and still takes effect, so the
        // resolver reads the datastore on each call rather than once at construction.
        datastore.config = BeaconConfig(labels = BeaconLabels(searchLabel = "Ask Elmedex", noResultsLabel = ""))

        assertEquals("Ask Elmedex", resolver.searchHint())
        assertEquals("No results found", resolver.noResultsTitle())
    }
}
