package com.melvinia.beacon.internal.domain.conversation.reply

/**
 * Sends a reply to a conversation; the notification reply handler asks for it under this name.
 */
internal typealias SendReplyUseCase = ConversationReplySender
