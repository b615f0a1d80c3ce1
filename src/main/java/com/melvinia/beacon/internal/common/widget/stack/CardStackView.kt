package com.melvinia.beacon.internal.common.widget.stack

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The stack of article cards of the article screen: the cards lie on top of one another, the last
 * one added on top.
 */
class CardStackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
