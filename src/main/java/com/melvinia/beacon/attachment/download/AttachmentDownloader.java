package com.melvinia.beacon.attachment.download;

import com.melvinia.beacon.internal.model.BeaconAttachment;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Saves an attachment of the conversation with that id into destinationFolder and reports the
 * outcome through the callback.
 */
public interface AttachmentDownloader {

    void download(
        @NotNull File destinationFolder,
        @NotNull String conversationId,
        @NotNull BeaconAttachment attachment,
        @NotNull DownloadCallback callback
    ) throws IOException;
}
