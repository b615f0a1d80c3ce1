package com.melvinia.beacon.internal.push

/**
 * Signs this device up for push notifications about a conversation after a message is sent.
 */
interface PushSubscriptionDelegate {
  suspend fun subscribeToConversation(conversationId: String)
}
