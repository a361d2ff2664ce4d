/*
 * Decides whether a URI points to audio, in the same way ImageUtils.isImageUri does for images.
 */
package com.velrevio.velrevio.ui;

import android.content.Context;
import android.net.Uri;

public class MediaUtils {

    public static boolean isAudio(Context context, Uri uri) {
        boolean isAudio = false;
        if (context != null && uri != null) {
            if (MimeUtils.isFileUri(uri)) {
                String filePath = uri.getPath();
                isAudio = MimeUtils.isAudioFile(filePath);
            } else {
                String mimeType = context.getContentResolver().getType(uri);
                if (mimeType != null && mimeType.contains("audio")) {
                    isAudio = true;
                }
            }
        }
        return isAudio;
    }

}
