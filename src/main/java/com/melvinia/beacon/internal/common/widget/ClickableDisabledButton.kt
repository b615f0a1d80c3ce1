/*
 * Shows the enabled or disabled state through two backgrounds: enabling restores the default
 * button drawable, and disabling paints a flat disabled colour.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import com.melvinia.beacon.ui.R

internal class ClickableDisabledButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    // Only the background reflects the state; the button itself stays enabled and clickable
    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            setBackgroundResource(R.drawable.hs_beacon_button_default)
        } else {
            // A colour replaces the drawable background, which is why enabling has to set the
            // drawable again.
            setBackgroundColor(
                resources.getColor(R.color.hs_beacon_button_disabled_bg)
            )
        }
    }
}
