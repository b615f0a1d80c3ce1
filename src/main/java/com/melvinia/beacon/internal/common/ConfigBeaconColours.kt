package com.melvinia.beacon.internal.common

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.ColorUtils
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.ui.R

/**
 * The [BeaconColours] of the beacon whose config the datastore holds. Every colour is worked out
 * from the config's display colour when it is read, so a config loaded later is picked up; a
 * missing or unreadable colour falls back to hs_beacon_default_primary.
 */
internal class ConfigBeaconColours(
    private val context: Context,
    private val datastore: BeaconDatastore
) : BeaconColours {

    override fun getPrimaryColor(): Int =
        runCatching { Color.parseColor(datastore.config.display.color) }
            .getOrElse { ContextCompat.getColor(context, R.color.hs_beacon_default_primary) }

    /**
     * The primary colour with its brightness lowered by DARKEN_FACTOR, as status bars use.
     */
    override fun getPrimaryColorDark(): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(primaryColor, hsv)
        hsv[2] *= DARKEN_FACTOR
        return Color.HSVToColor(hsv)
    }

    /**
     * Black on a light primary colour, white on a dark one.
     */
    override fun getPrimaryTextColor(): Int =
        if (ColorUtils.calculateLuminance(primaryColor) > LIGHT_LUMINANCE) Color.BLACK else Color.WHITE

    override fun getEdgeColor(): Int = primaryColor

    private companion object {
        const val DARKEN_FACTOR = 0.8f
        const val LIGHT_LUMINANCE = 0.5
    }
}
