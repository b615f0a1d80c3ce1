/*
 * Container that switches between a loading spinner, a message or error view and a vertical list.
 * showLoading and showRecycler each show one of them and hide the other two, and showError hides
 * the spinner and the list. The children come from a layout inflated in onFinishInflate, which
 * also binds the lateinit fields and sets up the list, so every other method depends on that
 * having run first. setAdapter attaches the data and moves straight to the list state.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.graphics.Rect
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R
import timber.log.Timber

class BeaconDataView : FrameLayout, KoinAccessor {

    /**
     * These are bound in onFinishInflate, and because they are lateinit, reading any of them
     * earlier throws.
     */
    internal lateinit var messageView: BeaconMessageView
    lateinit var recyclerView: RecyclerView
    lateinit var loadingView: ProgressBar

    private val beaconColours by inject<BeaconColours>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(SpacingDecoration(context))
        // The factory is given this view so that it can reach the injected colours through
        // beaconColoursOf.
        recyclerView.edgeEffectFactory = BeaconDataViewEdgeEffectFactory(this)
    }

    fun <VH : RecyclerView.ViewHolder> setAdapter(adapter: RecyclerView.Adapter<VH>) {
        recyclerView.adapter = adapter
        showRecycler()
    }

    fun showError(errorState: ViewState.Failure, onRetry: (() -> Unit)?) {
        show()
        loadingView.hide()
        recyclerView.hide()

        messageView.showError(
            errorState, onRetry
        )

        // The failure's throwable is logged only when Beacon logging is enabled.
        if (Beacon.logsEnabled()) {
            Timber.w(errorState.error, "Beacon errorState: ${errorState.error.message}")
        }
    }

    fun showMessage(title: String, description: String) {
        messageView.showTitleAndDescription(title, description)
        loadingView.hide()
        recyclerView.hide()
    }

    fun canScrollUp(): Boolean {
        // A direction of -1 asks whether the list can still scroll toward its top, that is,
        // whether content lies above the visible items.
        return ViewCompat.canScrollVertically(recyclerView, -1)
    }

    fun showRecycler() {
        show()
        loadingView.hide()
        messageView.hide()
        recyclerView.show()
    }

    fun showLoading() {
        show()
        loadingView.show()
        messageView.hide()
        recyclerView.hide()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        inflate(context, R.layout.hs_beacon_view_data_view, this)

        messageView = findViewById(R.id.beacon_data_message_view)
        recyclerView = findViewById(R.id.beacon_data_recycler_view)
        loadingView = findViewById(R.id.beacon_data_loading_view)

        setupRecyclerView()
    }

    /**
     * Each item gets half the spacing above and below, so neighbouring items sit a full spacing
     * apart, and the outer edges of the first and last items are widened to a full spacing.
     */
    class SpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val spacing = 8f

        /**
         * The spacing is 8dp converted to pixels and truncated, which gives 16px at density 2.0
         * and 12px at density 1.5.
         */
        private val spacingPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            spacing,
            context.resources.displayMetrics
        ).toInt()

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val adapterPosition = parent.getChildAdapterPosition(view)
            // Views without an adapter position, such as ones being animated out, get no offsets
            // set here.
            if (adapterPosition == RecyclerView.NO_POSITION) return

            outRect.top = spacingPx / 2
            outRect.bottom = outRect.top
            // With 16px spacing, the first item gets 16 on top and 8 below, middle items get 8 and
            // 8, the last item gets 8 on top and 16 below, and a lone item gets 16 on both.
            if (adapterPosition == 0) {
                outRect.top = spacingPx
            }
            if (parent.adapter == null) return
            if (adapterPosition == parent.adapter!!.itemCount - 1) {
                outRect.bottom = spacingPx
            }
        }
    }

    companion object {
        // Gives the edge effect factory access to the injected colours.
        internal fun beaconColoursOf(view: BeaconDataView): BeaconColours {
            return view.beaconColours
        }
    }
}
