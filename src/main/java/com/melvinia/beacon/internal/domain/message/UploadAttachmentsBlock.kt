package com.melvinia.beacon.internal.domain.message

// Loads the attachments that are put on the message before it is sent.
internal suspend fun ContactFormReducer.uploadMessageAttachments() = uploadAttachments()
