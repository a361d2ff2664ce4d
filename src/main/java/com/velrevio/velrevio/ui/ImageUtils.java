/*
 * Prepares media for upload or display: compressImage turns a photo upright from its EXIF tag,
 * downsamples and scales it to fit a square box and encodes it as JPEG, while video frames come
 * from ThumbnailUtils. getBase64Thumbnail wraps either result in a data URI of the form isDataUri
 * recognises. Failures in the image and video paths return null instead of throwing, and bitmaps
 * are recycled once their bytes are written.
 */
package com.velrevio.velrevio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUtils {

    /**
     * Returns JPEG bytes whose longer side is at most compressSize pixels, or null when filePath
     * is null or any decoding step throws.
     */
    public static ByteArrayOutputStream compressImage(String filePath, int compressSize, int imageQuality) {
        if (filePath == null) {
            return null;
        }

        ByteArrayOutputStream baos = null;

        Bitmap bmp = null;
        Bitmap thumbnail = null;
        try {
            // Rotation goes into the matrix first and scaling is appended after it with postScale,
            // so both apply in one createBitmap call.
            Matrix matrix = new Matrix();
            baos = new ByteArrayOutputStream();

            //Rotate image
            int orientation = getExifOrientation(filePath);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            //Decodes bitmap dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads width and height without allocating pixels, so the sample
            // size can be chosen before the full decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int scale = 1;

            // Width is checked first; height is used only when the width already fits. Example: a
            // 4000 px wide image with compressSize 140 gives 4000 / 140 = 28 in integer
            // arithmetic, which BitmapFactory rounds down to a power of two, 16.
            if (options.outWidth > compressSize) {
                scale = (int) Math.ceil(options.outWidth / compressSize);
            } else if (options.outHeight > compressSize) {
                scale = (int) Math.ceil(options.outHeight / compressSize);
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;

            bmp = BitmapFactory.decodeFile(filePath, options);
            float imageHeight = bmp.getHeight();
            float imageWidth = bmp.getWidth();
            double y = imageHeight;
            double x = imageWidth;
            double ratioBitmap = 1;
            // Keeps the ratio at 1 when the height is zero, avoiding a division by zero.
            if (y != 0) {
                ratioBitmap = x / y;
            }

            float ratioMax = 1f;
            int bounding = 0;

            // Only images larger than compressSize are scaled down, keeping the aspect ratio
            if (y > compressSize || x > compressSize) {
                // Example: a decoded 250x200 bitmap has ratio 1.25, so the width is capped: x =
                // 140, y = 112. A 200x250 bitmap has ratio 0.8, so the height is capped instead: y
                // = 140, x = 112. Images already inside the box keep x and y, giving a scale of 1.
                if (ratioBitmap > ratioMax) {
                    bounding = compressSize;
                    x = bounding;
                    y = x / ratioBitmap;
                } else {
                    bounding = compressSize;
                    y = bounding;
                    x = y * ratioBitmap;
                }
            }

            // ratioX and ratioY come out equal because x and y keep the bitmap's aspect ratio, so
            // the scale is uniform and works the same after a 90 or 270 degree rotation. In the
            // example both are 0.56.
            float ratioX = (float) (x / imageWidth);
            float ratioY = (float) (y / imageHeight);

            matrix.postScale(ratioX, ratioY);
            thumbnail = Bitmap.createBitmap(bmp, 0, 0, (int) imageWidth, (int) imageHeight, matrix, true);

            // imageQuality is the JPEG quality from 0 to 100, passed straight to Bitmap.compress.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, imageQuality, baos);
        } catch(Exception e) {
            baos = null;
        }

        // Recycled only after compress has copied the pixels into baos, on both the success and
        // the failure path.
        if (thumbnail != null) {
            thumbnail.recycle();
        }
        if (bmp != null) {
            bmp.recycle();
        }

        return baos;
    }

    /**
     * Builds a MINI_KIND frame from the video at path and encodes it as JPEG; baos is assigned
     * only after compress returns, so a partly written stream is never returned.
     */
    private static ByteArrayOutputStream createVideoThumbnailBytes(String path, int imageQuality) {
        ByteArrayOutputStream baos = null;
        Bitmap bitmap = null;
        try {
            ByteArrayOutputStream thumbnailStream = new ByteArrayOutputStream();
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, thumbnailStream);
            baos = thumbnailStream;
        } catch (Exception e) {
            // no thumbnail could be created, null is returned
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        return baos;
    }

    /**
     * isImage picks the photo path, boxed to 140 pixels at quality 70, or the video frame at
     * quality 70. NO_WRAP keeps the Base64 text on one line, so isDataUri's pattern, whose dot
     * does not match line breaks, accepts the result.
     */
    public static String getBase64Thumbnail(String path, boolean isImage) {
        ByteArrayOutputStream baos = null;
        if (isImage) {
            baos = compressImage(path, 140, 70);
        } else {
            baos = createVideoThumbnailBytes(path, 70);
        }
        return baos != null ? "data:image/jpg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP) : null;
    }

    /**
     * Returns one of the ExifInterface orientation constants, ORIENTATION_NORMAL when the tag is
     * absent.
     */
    public static int getExifOrientation(String filePath) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // unreadable EXIF data, keep the normal orientation
        }

        return orientation;
    }

    public static boolean isDataUri(String src) {
        if (src != null) {
            // The whole string must match: a media type made of letters, digits, plus and slash,
            // then ;base64, and anything after. image/svg+xml passes; a type with a hyphen or
            // extra parameters such as ;charset= does not.
            Pattern pattern = Pattern.compile("data:[A-Za-z0-9+/]+;base64,.*+");
            Matcher matcher = pattern.matcher(src);
            if (matcher.matches()) {
                return true;
            }
        }

        return false;
    }

    public static boolean isImageUri(Context context, Uri uri) {
        boolean isImage = false;
        if (context != null && uri != null) {
            if (MimeUtils.isFileUri(uri)) {
                String filePath = uri.getPath();
                isImage = MimeUtils.isImageFile(filePath);
            } else {
                String mimeType = context.getContentResolver().getType(uri);
                if (mimeType != null && mimeType.contains("image")) {
                    isImage = true;
                }
            }
        }
        return isImage;
    }

}
