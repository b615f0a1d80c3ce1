package com.melvinia.beacon.internal.common.widget

import android.view.MotionEvent
import android.view.View

internal class FormLineLimitTouchListener(
    private val form:BeaconFormView,
    private val lineLimit:Int
) : View.OnTouchListener {
    override fun onTouch(view:View, event:MotionEvent):Boolean {
        // Once the field holds more lines than the limit, keep the parent from taking over the scroll.
        val textView = form.lineLimitedField()
        if (textView.lineCount > lineLimit) {
            view.parent.requestDisallowInterceptTouchEvent(true)
        }

        // Both tests check the ACTION_UP bit (value 1); when it is set, the parent may intercept
        // touches again.
        if (event.action and MotionEvent.ACTION_UP != 0 && event.actionMasked and MotionEvent.ACTION_UP != 0) {
            view.parent.requestDisallowInterceptTouchEvent(false)
        }

        // Returning false leaves the event unconsumed, so the field still handles its own touches.
        return false
    }
}
