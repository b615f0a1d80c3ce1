package com.melvinia.beacon.internal.extensions

import com.melvinia.beacon.core.document.AttachmentSource

/**
 * A file the customer picked, copied into Beacon's folder: its source and its file URI.
 */
data class HandledAttachment(val source: AttachmentSource, val uri: String)
