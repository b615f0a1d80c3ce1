package com.melvinia.beacon.internal.common.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.extensions.applyBeaconColor

/**
 * A list of items, each bound by a [BaseViewHolder] that reports taps to itemClick, followed while
 * a further page loads by a spinner in the primary colour. useDivider tells whether the list's rows
 * are meant to be separated by dividers; the screen adds the decoration that draws them.
 */
abstract class BaseListAdapter<T>(
    private val itemClick: (T) -> Unit,
    private val useDivider: Boolean,
    private val beaconColours: BeaconColours
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<T>()
    private var loadingMore = false

    abstract fun getItemLayout(): Int

    /**
     * The holder of one item's row.
     */
    abstract fun onCreateViewHolder(parent: ViewGroup): BaseViewHolder<T>

    override fun getItemCount(): Int = items.size + if (loadingMore) 1 else 0

    override fun getItemViewType(position: Int): Int =
        if (position == items.size) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_LOADING) {
            val spinner = ProgressBar(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                applyBeaconColor(beaconColours)
            }
            LoadingViewHolder(spinner)
        } else {
            onCreateViewHolder(parent)
        }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < items.size) {
            (holder as BaseViewHolder<T>).bind(items[position], itemClick)
        }
    }

    fun addItems(newItems: List<T>) {
        val start = items.size
        items.addAll(newItems)
        notifyItemRangeInserted(start, newItems.size)
    }

    /**
     * Removes every item and the loading spinner.
     */
    fun clear() {
        items.clear()
        loadingMore = false
        notifyDataSetChanged()
    }

    /**
     * The adapter's own ArrayList of items, in order.
     */
    fun getItems(): List<T> = items

    fun showLoadingMore() {
        if (!loadingMore) {
            loadingMore = true
            notifyItemInserted(items.size)
        }
    }

    fun hideLoadingMore() {
        if (loadingMore) {
            loadingMore = false
            notifyItemRemoved(items.size)
        }
    }

    abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: T, itemClick: (T) -> Unit)
    }

    private class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_LOADING = 1
    }
}
