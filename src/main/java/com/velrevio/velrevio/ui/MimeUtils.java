package com.velrevio.velrevio.ui;

import android.net.Uri;

import java.net.URLConnection;

/**
 * Helpers for guessing MIME types from URIs and file names.
 */
public class MimeUtils {

    public static boolean isFileUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        return uri.toString().startsWith("file://");
    }

    public static boolean isImageFile(String filePath) {
        boolean isImage = false;
        if (filePath != null) {
            String mimeType = null;
            try {
                mimeType = URLConnection.guessContentTypeFromName(filePath);
            } catch(StringIndexOutOfBoundsException e) {
                String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
                if (fileExtension != null) {
                    mimeType = URLConnection.guessContentTypeFromName("somename." + fileExtension);
                }
            }
            if (mimeType != null) {
                // True only when the MIME type starts with image, e.g. photo.jpg gives image/jpeg.
                isImage = mimeType.indexOf("image") == 0 ? true : false;
            }
        }

        return isImage;
    }

    public static boolean isAudioFile(String filePath) {
        // Same prefix test for audio, with no fallback lookup.
        String mimeType = URLConnection.guessContentTypeFromName(filePath);
        return mimeType != null && mimeType.indexOf("audio") == 0 ? true : false;
    }

}
