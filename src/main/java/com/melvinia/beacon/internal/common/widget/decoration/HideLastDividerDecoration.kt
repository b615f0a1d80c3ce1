/*
 * Draws the theme's list divider below each RecyclerView item except the last, and reserves
 * matching space under those items. The drawable is read from the theme once, at construction.
 * When it is missing, every item gets a zero offset and nothing is drawn. getItemOffsets and
 * drawVertical both use isLastItem, so spacing and drawing agree on which item is last, including
 * in reversed LinearLayoutManager layouts.
 */
package com.melvinia.beacon.internal.common.widget.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

/*
    Emulate a ListView divider behaviour.
    At the last item of the list, the divider must be hidden.
 */
class HideLastDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Null when the theme does not set listDivider; both callbacks then only return zero offsets.
     */
    private var divider: Drawable? = null
    /**
     * Reused for each child's decorated bounds to avoid allocating a rect on every draw.
     */
    private val bounds = Rect()

    init {
        val a = context.obtainStyledAttributes(ATTRS)
        divider = a.getDrawable(0)
        if (divider == null) {
            Log.w("HideLastDivDecoration", "@android:attr/listDivider was not set in the theme " + "used for this DividerItemDecoration. " + "Please set that attribute all call setDrawable()")
        }
        a.recycle()
    }

    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        canvas.save()
        var left: Int = 0
        var right: Int = 0
        // With clipToPadding, dividers span only the padded width and are clipped to the padded
        // area; otherwise they run the full width.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
        } else {
            left = 0
            right = parent.width
        }

        val childCount = parent.childCount

        for (i in 0..childCount - 1) {
            val child = parent.getChildAt(i)
            if (!isLastItem(child, parent)) {
                parent.getDecoratedBoundsWithMargins(child, bounds)
                // The divider sits at the bottom of the decorated bounds, which include the offset
                // from getItemOffsets, and follows translationY while the item animates. For
                // example, a bottom of 200 with a height of 2 draws from 198 to 200.
                val bottom = bounds.bottom + Math.round(child.translationY)
                val top = bottom - (divider?.intrinsicHeight ?: 0)
                divider?.setBounds(left, top, right, bottom)
                divider?.draw(canvas)
            }
        }
        canvas.restore()
    }

    private fun isLastItem(view: View, parent: RecyclerView): Boolean {
        val adapter = parent.adapter
        val itemPosition = parent.getChildAdapterPosition(view)

        // hide the divider for the last child
        var isLastItem = adapter != null && itemPosition == adapter.itemCount - 1
        val layoutManager = parent.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val reverseLayout = layoutManager.reverseLayout
            if (reverseLayout) {
                // In a reversed layout the item at adapter position 0 is shown last, so this
                // replaces the itemCount minus one check.
                isLastItem = itemPosition == 0
            }
        }
        return isLastItem
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0)
            return
        }
        if (isLastItem(view, parent)) {
            outRect.set(0, 0, 0, 0)
        } else {
            // Space equal to the divider height goes below each item that is not last.
            outRect.set(0, 0, 0, divider?.intrinsicHeight ?: 0)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null || divider == null) {
            return
        }
        drawVertical(canvas, parent)
    }

    companion object {
        private val ATTRS = intArrayOf(android.R.attr.listDivider)
    }
}
