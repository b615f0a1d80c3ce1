package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.MotionEvent
import com.melvinia.beacon.ui.R

/**
 * A text field with a clear button at its end while it holds text; tapping the button empties it.
 */
internal class ClearableEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.support.v7.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val clearButton = AppCompatResources.getDrawable(context, R.drawable.hs_beacon_ic_clear)

    init {
        showClearButton(!text.isNullOrEmpty())
    }

    private fun showClearButton(visible: Boolean) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if (visible) clearButton else null, null)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Called from the super constructor too, before clearButton is set; it shows nothing then.
        showClearButton(!text.isNullOrEmpty())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val button = compoundDrawablesRelative[2]
        val onButton = button != null && if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            event.x <= paddingEnd + button.intrinsicWidth
        } else {
            event.x >= width - paddingEnd - button.intrinsicWidth
        }
        if (onButton && event.action == MotionEvent.ACTION_UP) {
            text?.clear()
            return true
        }
        return super.onTouchEvent(event)
    }
}
