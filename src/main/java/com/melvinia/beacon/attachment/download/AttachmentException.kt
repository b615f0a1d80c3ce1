/*
 * Error carrying the attachment whose upload failed, with no message or cause.
 */
package com.melvinia.beacon.attachment.download

import com.melvinia.beacon.internal.store.Attachment

class AttachmentException(val attachment: Attachment) : Throwable()
