/*
 * Finds the activity's open-reply Button by id each time it is invoked, without caching the view.
 */
package com.melvinia.beacon.internal.domain.conversation

import android.widget.Button
import com.melvinia.beacon.ui.R

internal class ReplyButtonLookup(
    private val activity: BeaconConversationActivity
) : () -> Button {
    override fun invoke(): Button {
        return activity.findViewById(R.id.beacon_open_reply)
    }
}
