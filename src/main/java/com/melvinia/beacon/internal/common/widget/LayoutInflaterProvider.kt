package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.view.LayoutInflater

internal class LayoutInflaterProvider(
    private val context: Context
) : () -> LayoutInflater {

    override fun invoke(): LayoutInflater {
        // Fetches the inflater from the stored context on each call instead of holding one.
        return LayoutInflater.from(context)
    }
}
