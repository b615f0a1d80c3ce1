package com.melvinia.beacon.internal.push

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.app.RemoteInput
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.di.KoinInitialiser
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.domain.conversation.reply.ConversationReplySender
import com.melvinia.beacon.internal.store.FormState
import com.melvinia.beacon.ui.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import org.koin.core.get

/**
 * Core logic for handling replies sent from a notification.
 */
internal class BeaconNotificationReplyHandler : KoinAccessor {

    /**
     * Must match the extra name the builder puts on the reply intent; if it differs, every reply
     * updates notification 0.
     */
    private val notificationIdKey = "android.intent.extra.NOTIFICATION_ID"

    internal val sendReplyUseCase: ConversationReplySender by lazy { get<ConversationReplySender>() }
    internal val stringResolver: BeaconStringResolver by lazy { get<BeaconStringResolver>() }
    /**
     * sendReply reports a failed send as ErrorState, which the notification then shows; any
     * exception still thrown is swallowed here, and the notification is then not updated.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
    private val scope = GlobalScope + exceptionHandler

    fun handleIntent(context: Context, intent: Intent) {
        // Runs before handleChatReply reads the injected stringResolver and sendReplyUseCase.
        KoinInitialiser.start(context)
        if (isReplyAction(intent.action)) {
            handleChatReply(context, intent)
        }
    }

    fun isHandledAction(action: String?): Boolean =
        isReplyAction(action) ||
            isChatReplyAction(action)

    @SuppressLint("NewApi")
    private fun extractReplyText(intent: Intent): CharSequence? {
        val remoteInput: Bundle? = RemoteInput.getResultsFromIntent(intent)
        // The key must equal the one given to RemoteInput.Builder in the builder, or this returns
        // null.
        return remoteInput?.getCharSequence(BeaconNotificationBuilder.notificationKeyReply)
    }

    private fun handleChatReply(context: Context, intent: Intent) {
        val thanks = stringResolver.replyThanksText()
        val feedback = stringResolver.replyFeedbackText()
        val replyText: CharSequence? = extractReplyText(intent)
        val result = replyText.toString()
        val notificationId: Int = intent.getIntExtra(notificationIdKey, 0)
        val conversationId =
            intent.getStringExtra(BeaconNotificationBuilder.extraConversationId)

        val channelId = context.getString(R.string.hs_beacon_notification_channel_id)

        // The send runs on IO. The notification is replaced by the thanks, or by the error when
        // sendReply returns ErrorState.
        scope.launch(Dispatchers.Main) {
            val sent = withContext(Dispatchers.IO) {
                sendReplyUseCase.sendReply(conversationId, result, emptyList())
            }
            val text = if (sent is FormState.ErrorState) stringResolver.errorMessage(sent.error) else "$thanks $feedback"

            val updatedNotification =
                NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.hs_beacon_ic_notification)
                    .setContentText(text)
                    .build()

            // Reusing the original id swaps the reply notification for the text above instead of
            // adding a second one.
            NotificationManagerCompat.from(context).notify(notificationId, updatedNotification)
        }
    }

    private fun isChatReplyAction(action: String?): Boolean =
        BeaconNotificationBuilder.actionChatReply == action

    private fun isReplyAction(action: String?): Boolean =
        BeaconNotificationBuilder.actionReply == action
}
