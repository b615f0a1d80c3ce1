/*
 * Callbacks for one download: a start notice, the saved file, or the failure cause.
 */
package com.melvinia.beacon.attachment.download;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface DownloadCallback {

   void onStart();

   void onDownloaded(@NotNull File downloaded);

   void onFailed(@NotNull Throwable exception);
}
