package com.melvinia.beacon.internal.push

/**
 * Signs this device up for push notifications about a conversation after a message is sent.
 */
interface PushRegistrar2 {
  suspend fun registerToken(conversationId: String)
}
