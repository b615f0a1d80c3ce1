/*
 * Builds an Intent that opens a local file in another app through a FileProvider content URI,
 * whose authority is the app's package name plus a fixed suffix. The MIME type comes from the
 * URI's file extension, and the receiving app is granted read permission on the URI.
 */
package com.melvinia.beacon.attachment.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

public class AttachmentIntents {

    public static Intent createViewIntent(Context context, File file) {
        Uri fileUri =
            FileProvider.getUriForFile(
                context,
                context.getApplicationContext().getPackageName()
                    + ".hs.beacon.attachmentsProvider",
                file
            );
        String mimeType =
            MimeTypeMap
                .getSingleton()
                .getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
                );

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
        );
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (mimeType != null && mimeType.length() > 0) {
            viewIntent.setDataAndType(fileUri, mimeType);
        } else {
            // With no known type for the extension, the wildcard type still lets any viewer offer
            // to open the file.
            viewIntent.setDataAndType(fileUri, "*/*");
        }
        return viewIntent;
    }
}
