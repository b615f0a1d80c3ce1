package com.melvinia.beacon.internal.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Handles reply actions coming from Beacon notifications.
 */
internal class BeaconPushReplyReceiver : BroadcastReceiver() {

    /**
     * Created only once a broadcast actually has to be handled.
     */
    private val replyHandler: BeaconNotificationReplyHandler by lazy {
        BeaconNotificationReplyHandler()
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored, so the handler is never created for them.
        if (replyHandler.isHandledAction(intent.action)) {
            replyHandler.handleIntent(context, intent)
        }
    }
}
