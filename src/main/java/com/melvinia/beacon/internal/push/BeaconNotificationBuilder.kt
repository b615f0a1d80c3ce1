/*
 * Turns a BeaconNotification into a posted Android notification. showNotification parses the
 * conversation id into an int and uses it as both the notification id and the PendingIntent
 * request codes. It builds the base notification, which opens the conversation screen. On API N
 * and later it adds an inline reply action, then posts the notification, creating the channel
 * first on API O and later. The reply action broadcasts to BeaconPushReplyReceiver, and
 * BeaconNotificationReplyHandler reads the typed text and both ids back using the keys declared
 * here.
 */
package com.melvinia.beacon.internal.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.app.RemoteInput
import android.text.Spanned
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.core.model.BeaconNotification
import com.melvinia.beacon.internal.domain.conversation.BeaconConversationActivity
import com.melvinia.beacon.internal.extensions.fromHtml
import com.melvinia.beacon.internal.extensions.fromHtmlCompact
import com.melvinia.beacon.ui.R

/**
 * Builds a notification based on the application's internal notification model.
 */
internal class BeaconNotificationBuilder(
    private val beaconColours: BeaconColours
) : BeaconNotificationDisplayer {
    /**
     * These keys are shared with BeaconNotificationReplyHandler, which matches the actions and
     * reads the RemoteInput text and conversation id under them, so any change here must be made
     * on both sides.
     */
    companion object {
        val notificationKeyReply = "com.melvinia.beacon.NOTIFICATION_KEY_REPLY"

        val actionReply = "com.melvinia.beacon.ACTION_REPLY"

        val actionChatReply = "com.melvinia.beacon.ACTION_CHAT_REPLY"

        val extraConversationId = "com.melvinia.beacon.EXTRA_CONVERSATION_ID"
    }

    /**
     * Only showNotification calls this, and only behind its SDK_INT >= N check.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun createReplyAction(
        context: Context,
        conversationId: String,
        notificationId: Int
    ): NotificationCompat.Action {
        val replyLabel = context.getString(R.string.hs_beacon_notification_reply_action_label)
        val remoteInput = RemoteInput.Builder(notificationKeyReply)
            .setLabel(replyLabel)
            .build()

        val replyIntent = Intent(context, BeaconPushReplyReceiver::class.java)
        replyIntent.action = actionReply

        replyIntent.putExtra(extraConversationId, conversationId)
        // The reply handler reads this with getIntExtra and falls back to 0 if it is absent, so
        // the updated notification replaces this one only when the id is present.
        replyIntent.putExtra("android.intent.extra.NOTIFICATION_ID", notificationId)

        // Integer.valueOf throws NumberFormatException for a non-numeric id. With a numeric id
        // such as "42", the request code is 42, so each conversation has its own broadcast
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras on a later push.
        val id = Integer.valueOf(conversationId)
        val replyPendingIntent: PendingIntent =
            PendingIntent.getBroadcast(
                context,
                id,
                replyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

        return NotificationCompat.Action.Builder(
            R.drawable.hs_beacon_notif_action_reply,
            replyLabel, replyPendingIntent
        )
            .addRemoteInput(remoteInput)
            .build()
    }

    private fun createNotificationBuilder(
        context: Context,
        notification: BeaconNotification,
        channelId: String
    ): NotificationCompat.Builder {
        val intent = BeaconConversationActivity.createIntent(context, notification)
        // The conversation id is the request code, so each conversation keeps its own
        // PendingIntent, and FLAG_ONE_SHOT lets each be sent only once.
        val requestId = notification.conversationId.toInt()
        val pendingIntent = PendingIntent.getActivity(
            context, requestId, intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val colour = beaconColours.primaryColor
        // The title uses the compact HTML conversion, while the body uses the full one.
        val pushTitle: Spanned = fromHtmlCompact(notification.title)
        val pushBody: Spanned = fromHtml(notification.body)

        return NotificationCompat.Builder(context, channelId)
            .setColor(colour)
            .setSmallIcon(R.drawable.hs_beacon_ic_notification)
            .setContentTitle(pushTitle)
            .setContentText(pushBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
    }

    private fun postNotification(
        context: Context,
        channelId: String,
        channelName: String,
        notificationId: Int,
        builder: NotificationCompat.Builder
    ) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager

        // Notification channels exist only from API O; on earlier versions NotificationCompat
        // ignores the channelId given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelName, NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The id is the conversation id, so a later push for the same conversation replaces the
        // earlier notification instead of stacking a new one.
        notificationManager.notify(notificationId, builder.build())
    }

    override fun showNotification(context: Context, notification: BeaconNotification) {
        // For conversationId "42" the id is 42, and createNotificationBuilder and
        // createReplyAction parse the same string again. A non-numeric id throws here before
        // anything is built.
        val notificationId: Int = notification.conversationId.toInt()

        val channelId = context.getString(R.string.hs_beacon_notification_channel_id)
        val channelName = context.getString(R.string.hs_beacon_notification_channel_name)

        val builder = createNotificationBuilder(context, notification, channelId)

        // RemoteInput replies from a notification action require API N, which matches the
        // @RequiresApi on createReplyAction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.addAction(createReplyAction(context, notification.conversationId, notificationId))
        }

        postNotification(context, channelId, channelName, notificationId, builder)
    }
}
