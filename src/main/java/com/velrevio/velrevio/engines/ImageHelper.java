/*
 * Shows remote and inline images in ImageViews through a lazily configured Universal Image Loader
 * singleton. Most display and load paths end in loadImageInto, which decodes base64 data URIs
 * itself and hands every other URL to the loader, optionally driving a progress view.
 * initImageLoader must run before any loader call and sets up the memory and disk caches plus
 * AuthHttpDownloader. The remaining static helpers decode base64 images and crop or scale bitmaps.
 */
package com.velrevio.velrevio.engines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.ui.ImageUtils;
import com.velrevio.velrevio.ui.ViewUtils;

import java.io.File;
import java.io.IOException;

public class ImageHelper {
    private static ImageLoader imageLoader;
    /**
     * RGB_565 stores no alpha and uses two bytes per pixel, half of ARGB_8888.
     */
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private static final com.nostra13.universalimageloader.core.assist.ImageScaleType scaleType = com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY;
    /**
     * Defaults substituted by loadImageWithListener when a caller passes 0; emptyImageRes is also
     * shown when a data URI fails to decode.
     */
    private static int loadingImageRes = R.drawable.ic_profile_no_photo;
    private static int emptyImageRes = R.drawable.ic_profile_no_photo;

    private static DisplayImageOptions defaultOptions() {
        return buildOptions(loadingImageRes, null, emptyImageRes, null);
    }

    static DisplayImageOptions createOptions(int loadingRes, int emptyRes) {
        return buildOptions(loadingRes, null, emptyRes, null);
    }

    /**
     * The same empty resource and drawable go to both showImageOnFail and showImageForEmptyUri, so
     * one image fills both slots.
     */
    private static DisplayImageOptions buildOptions(int loadingRes, BitmapDrawable loadingDrawable, int emptyRes, BitmapDrawable emptyDrawable) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(bitmapConfig)
                .considerExifParams(true)
                .imageScaleType(scaleType)
                .showImageOnLoading(loadingRes).showImageOnLoading(loadingDrawable)
                .showImageOnFail(emptyRes).showImageOnFail(emptyDrawable)
                .showImageForEmptyUri(emptyRes).showImageForEmptyUri(emptyDrawable)
                .build();
    }

    /**
     * Shows the decoded data URI, or placeholderRes when the URI is null or does not decode to a
     * bitmap.
     */
    private static void setImageOrPlaceholder(String dataUri, ImageView imageView, int placeholderRes) {
        if (dataUri != null) {
            Bitmap bitmap = decodeBase64Bitmap(dataUri);
            if (bitmap == null) {
                imageView.setImageResource(placeholderRes);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            imageView.setImageResource(placeholderRes);
        }
    }

    /**
     * Passing 0 for both resources makes any placeholder load fall back to loadingImageRes and
     * emptyImageRes.
     */
    public static void displayImage(String placeholder, String url, ImageView imageView, View progressView) {
        displayImageSized(placeholder, url, imageView, 0, 0, progressView);
    }

    /**
     * Chooses between three paths: a placeholder that decodes as base64 becomes the loading, fail
     * and empty drawable for url; otherwise, with a url, the placeholder URI is loaded first and
     * url is requested from its completion callback; with no url only the placeholder URI is
     * loaded. Does nothing when target is null.
     */
    public static void displayImageSized(final String placeholderUri, final String url, final ImageView target, int loadingRes, int emptyRes, final View placeholderView) {
        BitmapDrawable placeholderDrawable = null;
        if (target != null) {
            if (placeholderUri != null) {
                Bitmap bm = decodeBase64Bitmap(placeholderUri);
                if (bm != null) {
                    placeholderDrawable = new BitmapDrawable(Velrevio.getInstance().getResources(), bm);
                }
            }

            if (placeholderDrawable != null) {
                showImageWithOptions(url, target, buildOptions(0, placeholderDrawable, 0, placeholderDrawable), placeholderView);
            } else {
                if (url != null) {
                    // Load the placeholder first, then the real image once it is done
                    loadImageWithListener(placeholderUri, target, loadingRes, emptyRes, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {}

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {}

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (url != null) {
                                // The real image gets options with no loading or empty resource,
                                // and placeholderView is driven only by this second load.
                                showImageWithOptions(url, target, createOptions(0, 0), placeholderView);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {}
                    });
                } else {
                    loadImageSized(placeholderUri, target, loadingRes, emptyRes);
                }
            }
        }
    }

    /**
     * Reads the loader's disk cache directly so a cached url is shown at once through setImageURI
     * without a loader request, hiding placeholderView; anything else goes through displayImage.
     */
    public static void displayCachedImage(String placeholderUri, String url, ImageView target, View placeholderView) {
        if (target != null) {
            if (url != null) {
                initImageLoader(target.getContext());

                File cachedFile = imageLoader.getDiskCache().get(url);
                // A zero-length cache entry is deleted, so exists() below fails and the url is
                // fetched again through displayImage.
                if (cachedFile != null && cachedFile.length() == 0) {
                    cachedFile.delete();
                }
                if (cachedFile != null && cachedFile.exists()) {
                    target.setImageURI(Uri.fromFile(cachedFile));
                    if (placeholderView != null) {
                        placeholderView.setVisibility(View.GONE);
                    }
                    return;
                }
            }

            displayImage(placeholderUri, url, target, placeholderView);
        }
    }

    public static void loadImage(String url, ImageView imageView) {
        loadImageSized(url, imageView, 0, 0);
    }

    /**
     * Keeps the default loading image and substitutes emptyRes, or the default when it is 0.
     */
    public static void loadImageScaled(String url, ImageView imageView, int emptyRes) {
        loadImageSized(url, imageView, 0, emptyRes);
    }

    public static void loadImageSized(String url, ImageView imageView, int loadingRes, int emptyRes) {
        loadImageWithListener(url, imageView, loadingRes, emptyRes, null);
    }

    private static void loadImageWithListener(String url, ImageView imageView, int loadingRes, int emptyRes, com.nostra13.universalimageloader.core.listener.ImageLoadingListener l) {
        // A 0 resource is replaced by its default, so loadImage(url, view) shows loadingImageRes
        // while loading and emptyImageRes on failure or an empty URI.
        loadImageInto(url, imageView, createOptions(loadingRes != 0 ? loadingRes : loadingImageRes, emptyRes != 0 ? emptyRes : emptyImageRes), null, l);
    }

    private static void showImageWithOptions(String url, ImageView imageView, DisplayImageOptions options, View progressView) {
        loadImageInto(url, imageView, options, progressView, null);
    }

    private static void loadImageInto(String url, ImageView imageView, DisplayImageOptions options, final View progressView, com.nostra13.universalimageloader.core.listener.ImageLoadingListener l) {
        if (imageView != null) {
            // A data URI is decoded synchronously here and neither the listener l nor progressView
            // is called, so work chained in l, such as the second load in displayImageSized, does
            // not run.
            if (ImageUtils.isDataUri(url)) {
                setImageOrPlaceholder(url, imageView, emptyImageRes);
            } else {
                if (progressView != null) {
                    // The caller's listener is wrapped so every callback still reaches it;
                    // onLoadingStarted shows the progress view, and onLoadingComplete and
                    // onLoadingFailed hide it.
                    final com.nostra13.universalimageloader.core.listener.ImageLoadingListener wrapped = l;
                    l = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressView.setVisibility(View.VISIBLE);
                            if (wrapped != null) {
                                wrapped.onLoadingStarted(imageUri, view);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                            progressView.setVisibility(View.GONE);
                            if (wrapped != null) {
                                wrapped.onLoadingFailed(imageUri, view, failReason);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressView.setVisibility(View.GONE);
                            if (wrapped != null) {
                                wrapped.onLoadingComplete(imageUri, view, loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (wrapped != null) {
                                wrapped.onLoadingCancelled(imageUri, view);
                            }
                        }
                    };
                }
                Context context = imageView.getContext();
                // The loader is configured on first use from the view's context before
                // displayImage is called on it.
                initImageLoader(context);

                imageLoader.displayImage(url, imageView, options, l);
            }
        }
    }

    public static Bitmap decodeBase64Bitmap(String base64ImageString) {
        Bitmap bitmap = null;
        if (base64ImageString != null) {
            // Keeps the text after the first comma, which strips a header such as
            // "data:image/png;base64,"; a string without a comma is decoded whole, and text after
            // a second comma is dropped.
            String[] split = base64ImageString.split(",");

            String base64Image;
            if (split.length > 1) {
                base64Image = split[1];
            } else {
                base64Image = split[0];
            }
            try {
                // Flag 0 is Base64.DEFAULT; an illegal base64 string or bytes that are not an
                // image leave bitmap null instead of throwing.
                byte[] decodedString = Base64.decode(base64Image, 0);
                bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * Fetches url into the loader's caches with the default options and reports through listener
     * without binding to a view; returns false, requesting nothing, when listener or url is null.
     */
    public static boolean preloadImage(Context context, String url, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        boolean isValid = true;
        if (listener == null || url == null) {
            isValid = false;
        } else {
            initImageLoader(context);
            imageLoader.loadImage(url, defaultOptions(), listener);
        }
        return isValid;
    }

    /**
     * Keeps a reference to the loader singleton and configures it only while isInited() is false,
     * so later calls leave the existing setup in place.
     */
    private static void initImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }

        if (!imageLoader.isInited()) {
            File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context, true);
            com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache fileCache = null;
            try {
                // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, with file names from an MD5
                // of the URL. If the cache cannot be created the IOException leaves fileCache null
                // and no disk cache is set on the builder.
                fileCache = new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir, new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 50L * 1024L * 1024L);
            } catch (IOException e) {
            }

            com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(defaultOptions())
                    .diskCacheExtraOptions(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight(), null)
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(26214400))
                    .imageDownloader(new AuthHttpDownloader(context));
            if (fileCache != null) {
                config.diskCache(fileCache);
            }

            if (!imageLoader.isInited()) {
                imageLoader.init(config.build());
            }
        }
    }

    /**
     * Crops to a square of the shorter side taken from the top-left corner and masks it to a
     * circle in an ARGB_8888 bitmap so the corners can be transparent; returns null for a null
     * bitmap. Example: 120x80 gives an 80x80 output with r = 40, keeping the leftmost 80 columns.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output;

        if (bitmap == null) {
            output = null;
        } else {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } else {
                output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(output);

            final int color = 0xff71bbdc;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            float r = 0;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                // Integer division happens before widening: a side of 81 gives r = 40, not 40.5.
                r = bitmap.getHeight() / 2;
            } else {
                r = bitmap.getWidth() / 2;
            }

            paint.setAntiAlias(true);
            // Clears to fully transparent so the area outside the circle stays transparent.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawCircle(r, r, r, paint);

            // SRC_IN keeps bitmap pixels only where the circle was painted, so the circle's colour
            // matters only through its opaque alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }
        return output;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        } else {
            // Filtering is off, so scaling picks nearest pixels without smoothing.
            return Bitmap.createScaledBitmap(bitmap, width, height, false);
        }
    }
}
