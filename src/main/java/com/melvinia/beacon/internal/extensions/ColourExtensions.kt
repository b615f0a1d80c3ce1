package com.melvinia.beacon.internal.extensions

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.view.Menu
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.ui.R

/**
 * Tints the button's background with the primary colour.
 */
fun Button.applyBeaconColor(colours: BeaconColours) =
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(colours.primaryColor))

fun FloatingActionButton.applyBeaconColor(colours: BeaconColours) {
    backgroundTintList = ColorStateList.valueOf(colours.primaryColor)
}

/**
 * Tints the spinner with the primary colour.
 */
fun ProgressBar.applyBeaconColor(colours: BeaconColours) {
    indeterminateTintList = ColorStateList.valueOf(colours.primaryColor)
}

/**
 * The colour of text drawn on the primary colour.
 */
fun TextView.applyBeaconTextColour(colours: BeaconColours) = setTextColor(colours.primaryTextColor)

/**
 * Tints the image for a light screen: with the primary colour, or with its darker shade when the
 * primary colour is itself light (it takes black text).
 */
fun ImageView.applyBeaconColorWhenOnLightBackground(colours: BeaconColours) = setColorFilter(
    if (colours.primaryTextColor == Color.BLACK) colours.primaryColorDark else colours.primaryColor
)

/**
 * Enables or disables the button and tints its background with the primary colour, or with
 * hs_beacon_button_disabled_bg while it is disabled.
 */
fun Button.setEnabledAndApplyBackgroundColor(enabled: Boolean, colours: BeaconColours) {
    isEnabled = enabled
    val colour = if (enabled) colours.primaryColor else ContextCompat.getColor(context, R.color.hs_beacon_button_disabled_bg)
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(colour))
}

/**
 * Tints this drawable itself, not a copy, so whoever holds it shows the colour; mutate keeps the
 * tint off other drawables made from the same resource.
 */
fun Drawable.tint(color: Int) {
    mutate()
    setTint(color)
}

/**
 * Tints the icon of every item that has one.
 */
fun Menu.tintItems(color: Int) {
    for (index in 0 until size()) {
        getItem(index).icon?.tint(color)
    }
}
