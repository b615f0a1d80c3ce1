/*
 * Finds the send button in the given bottom bar by its id on each invocation.
 */
package com.melvinia.beacon.internal.common.widget

import android.widget.Button
import com.melvinia.beacon.ui.R

internal class SendLookup(private val bar: BeaconComposerBottomBar) : Function0<Button> {

    override operator fun invoke(): Button = bar.findViewById(R.id.beacon_message_send)
}
