package com.melvinia.beacon.internal.common.widget.refreshlayout

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet

/**
 * A pull-to-refresh layout whose content is not its direct child: the view delegate says whether
 * that content can scroll up. Without a delegate it asks its child, as SwipeRefreshLayout does.
 */
class DelegatedSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    private var viewDelegate: CanChildScrollUpCallback? = null

    fun setViewDelegate(viewDelegate: CanChildScrollUpCallback) {
        this.viewDelegate = viewDelegate
    }

    override fun canChildScrollUp(): Boolean =
        viewDelegate?.canChildScrollUp() ?: super.canChildScrollUp()
}
