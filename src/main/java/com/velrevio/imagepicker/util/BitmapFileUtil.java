/*
 * Writes a bitmap to a JPEG file in the app cache directory and reads the EXIF orientation tag of
 * an image file. Both methods catch IOException and report failure only through their return
 * value: a null file, or normal orientation.
 */
package com.velrevio.imagepicker.util;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.velrevio.imagepicker.PickerLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileUtil {

    public static File saveToTempFile(Bitmap bm) {
        File tmpFile = null;

        // A null bitmap or an unset PickerLauncher.appContext returns null without trying to
        // write.
        if(bm != null && PickerLauncher.appContext != null) {

            try {
                //convert to byte array
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Quality 100 keeps the most JPEG detail; the whole encoded image is held in
                // memory before the file is written.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                byte[] bitmapArray = bytes.toByteArray();

                tmpFile = new File(PickerLauncher.appContext.getCacheDir(), "tmp_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                    fos.write(bitmapArray);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // On a failed write the caller gets null rather than a file that may be
                // incomplete.
                tmpFile = null;
            }
        }

        return tmpFile;
    }

    public static int getExifOrientation(String path) {

        // Returned whenever the file can't be read or has no orientation tag.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        } catch (IOException e1) {
            // unreadable file: keep the normal orientation
        }

        return orientation;
    }
}
