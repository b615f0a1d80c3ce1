/*
 * Gives a RecyclerView edge effects tinted with the data view's edge colour, which is read again
 * for each effect created.
 */
package com.melvinia.beacon.internal.common.widget

import android.support.v7.widget.RecyclerView
import android.widget.EdgeEffect

class BeaconDataViewEdgeEffectFactory internal constructor(
        private val dataView:BeaconDataView) : RecyclerView.EdgeEffectFactory() {
    override fun createEdgeEffect(view:RecyclerView, direction:Int) = EdgeEffect(view.context).apply {
        color = BeaconDataView.beaconColoursOf(dataView).edgeColor
    }
}
