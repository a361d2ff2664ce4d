/*
 * Static helpers for views: finding and configuring RecyclerViews, hiding and showing the soft
 * keyboard, measuring views off-screen, loading blurred images, and searching view trees by tag.
 * Screen sizes and margins are read from the application instance's resources and cached lazily in
 * static fields, with 0 meaning not yet loaded. nextId hands out view ids from an atomic counter.
 */
package com.velrevio.velrevio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.upload.BlurTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class ViewUtils {

    /**
     * Once a cached value is nonzero it is returned for the rest of the process, so later changes
     * to the display metrics are not picked up.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static float marginSmall;
    private static float marginMedium;
    /**
     * Starts at 1, so the first id handed out is 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    private ViewUtils() {

    }

    /**
     * setupRecyclerView with item animations turned off.
     */
    public static RecyclerView findRecyclerView(Object parent, int rvId, RecyclerView.LayoutManager layoutManager) {
        return setupRecyclerView(parent, rvId, layoutManager, false);
    }

    /**
     * Searches an Activity or a ViewGroup for the id. Any other parent type, a null parent or id 0
     * returns null. A found view is always marked fixed-size and loses its item animator unless
     * showAnimation is set. It gets a layout manager only when one is passed. The cast throws if
     * the id belongs to a view that is not a RecyclerView.
     */
    public static RecyclerView setupRecyclerView(Object parent, int rvId, RecyclerView.LayoutManager layoutManager,
                                                 boolean showAnimation) {
        RecyclerView rv = null;
        if (parent != null && rvId != 0) {
            if (parent instanceof Activity) {
                rv = (RecyclerView) ((Activity) parent).findViewById(rvId);
            } else if (parent instanceof ViewGroup) {
                rv = (RecyclerView) ((ViewGroup) parent).findViewById(rvId);
            }
            if (rv != null) {
                rv.setHasFixedSize(true);
                if (!showAnimation) {
                    rv.setItemAnimator(null);
                }
                if (layoutManager != null) {
                    rv.setLayoutManager(layoutManager);
                }
            }
        }
        return rv;
    }

    public static void hideKeyboard(Context context) {
        hideKeyboard(context, null);
    }

    public static void hideKeyboard(Context context, View view) {
        try {
            // With no view given, this falls back to the activity's focused view. A non-Activity
            // context or an activity with no focus yields a null token, so nothing is hidden.
            if (view == null) {
                if (context instanceof Activity) {
                    view = ((Activity) context).getCurrentFocus();
                }
                else
                    Log.e(ViewUtils.class.getSimpleName(), "hideKeyboard aborted because Context is not an Activity");
            }
            final View v = view;
            hideKeyboardFromToken(context, v == null ? null : v.getWindowToken());
        } catch (Exception e) {
            // Suppress any error
        }
    }

    private static void hideKeyboardFromToken(Context context, IBinder token) {
        // Without a token or context there is no window to hide the keyboard from. Flag 0 asks for
        // a plain hide.
        if (token != null && context != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(token, 0);
        }
    }

    public static DisplayMetrics getDisplayMetrics() {
        return Velrevio.getInstance().getResources().getDisplayMetrics();
    }

    /**
     * On a 1080-pixel-wide display, the first call stores 1080 and later calls return it without
     * touching resources.
     */
    public static int getScreenWidth() {
        if (screenWidth == 0) {
            DisplayMetrics dm = getDisplayMetrics();
            if (dm != null) screenWidth = dm.widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            DisplayMetrics dm = getDisplayMetrics();
            if (dm != null) screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }

    public static float getMarginSmall() {
        // A margin that truly resolves to 0 is re-read on every call, since 0 is the not-loaded
        // marker.
        if (marginSmall == 0) marginSmall = Velrevio.getInstance().getResources().getDimension(R.dimen.margin_small);
        return marginSmall;
    }

    public static float getMarginMedium() {
        if (marginMedium == 0) marginMedium = Velrevio.getInstance().getResources().getDimension(R.dimen.margin_medium);
        return marginMedium;
    }

    /**
     * Does nothing for a null context or view, a blank url or a null bitmap. A data URI is decoded
     * from base64 on the calling thread. Any other url goes through the image loader and is
     * blurred in its completion callback. BlurTask always receives an empty JSONArray array as its
     * parameters.
     */
    public static void loadImage(Context context, final ImageView imageView, String url, final int blurRadius) {
        if (context != null && imageView != null && !StringUtils.isBlank(url)) {
            if (ImageUtils.isDataUri(url)) {
                final Bitmap bitmap = ImageHelper.decodeBase64Bitmap(url);
                if (bitmap != null) {
                    new BlurTask(bitmap, imageView, blurRadius).execute(new JSONArray[0]);
                }
            } else {
                ImageHelper.preloadImage(context, url, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                        if (bitmap != null) {
                            new BlurTask(bitmap, imageView, blurRadius).execute(new JSONArray[0]);
                        }
                    }
                });
            }
        }
    }

    public static void setTouchHideKeyboard(final Context context, final View view,
                                            final boolean clearFocus, boolean includeChildren) {
        // EditTexts get no listener, so tapping a text field keeps the keyboard up. Containers do
        // get one. Any touch listener already set on a covered view is replaced.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(context, v);
                    if (clearFocus) {
                        v.clearFocus();
                    }
                    // Returning false leaves the touch unconsumed, so normal clicks and scrolling
                    // still happen.
                    return false;
                }

            });
        }
        if (includeChildren && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setTouchHideKeyboard(context, ((ViewGroup) view).getChildAt(i), clearFocus, true);
            }
        }
    }

    /**
     * Measures with no limit on either axis, which gives the natural width; it can exceed the
     * screen. The call overwrites the view's stored measured size. A null view gives 0.
     */
    public static int measureWidth(View view) {
        int result = 0;
        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            result = view.getMeasuredWidth();
        }
        return result;
    }

    /**
     * Width is capped at maxWidth, so content that can wrap reports its wrapped width.
     */
    public static int measureWidthConstrained(View view, int maxWidth) {
        int result = 0;
        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            result = view.getMeasuredWidth();
        }
        return result;
    }

    public static int measureHeight(View view) {
        int result = 0;
        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            result = view.getMeasuredHeight();
        }
        return result;
    }

    public static boolean removeFromParent(View view) {
        if (view != null) {
            // The cast assumes the parent is a ViewGroup. true means the view was actually
            // detached.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
                return true;
            }
        }
        return false;
    }
    
    public static void setVisible(View v, int visibility) {
        if (v != null) v.setVisibility(visibility);
    }
    
    public static void showKeyboard(EditText editText, Context context) {
    	if (editText != null && context != null) {
    		// The field takes focus first, so the keyboard request targets the focused view.
    		editText.requestFocus();
    		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    	}
    }
    
    // Caps the view's height only when its measured height exceeds the given one
    public static void setHeight(View view, int height, boolean resetLayoutParams) {
        if (view != null && view.getLayoutParams() != null) {
            // Negative heights are ignored. A measured 500 with height 300 sets 300, while a
            // measured 200 is left alone. Resetting installs LinearLayout params with wrap-content
            // width and zero weight, dropping the old width and margins. Otherwise only the height
            // field of the existing params changes.
            if (height >= 0 && measureHeight(view) > height) {
                if (resetLayoutParams) {
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, 0));
                } else {
                    view.getLayoutParams().height = height;
                }
            }
        }
    }
    
    /**
     * Depth-first search that compares tags on leaf views only. A container whose own tag matches
     * is not returned, although its children are searched. Results follow child order, and root
     * must not be null.
     */
    public static List<View> findViewsByTag(ViewGroup root, Object tag) {
        List<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = root.getChildAt(i);
            if (childView instanceof ViewGroup) {
                views.addAll(findViewsByTag((ViewGroup) childView, tag));
            } else {
                final Object rootTag = childView.getTag();
                if (rootTag != null && rootTag.equals(tag)) {
                    views.add(childView);
                }
            }
        }
        return views;
    }
    
    // Hands out view ids, wrapping back to 1 past 0xFFFFFF
    public static int nextId() {
        // If another thread changes the counter between the read and the compare-and-set, the loop
        // retries with the fresh value. The value read is the one returned: at 0xFFFFFF that value
        // goes out and the counter resets to 1, so 0 is never handed out.
        for (;;) {
            final int result = idCounter.get();
            int newValue = result + 1;
            if (newValue > 0xFFFFFF) newValue = 1;
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static int getResourceId(Context context, String name, @Nullable ResType type) {
        // A null type means string, and the enum's names serve as the type strings. The lookup is
        // in this app's package and yields 0 when nothing matches.
        return context.getResources().getIdentifier(name, type == null ? ResType.string.toString() : type.toString(), context.getPackageName());
    }

    public static void setTextColorRes(TextView textView, int resColor) {
        // resColor is a color resource id, resolved through VelrevioUtils.getColor. A null view is
        // skipped.
        if (textView != null && textView.getContext() != null) {
            textView.setTextColor(VelrevioUtils.getColor(textView.getContext(), resColor));
        }
    }

    public static void setTextSafe(TextView textView, String text) {
        if (textView != null) textView.setText(text);
    }

    public static void setBackgroundColorRes(View view, int resColor) {
        if (view != null && view.getContext() != null) {
            view.setBackgroundColor(VelrevioUtils.getColor(view.getContext(), resColor));
        }
    }

    public static float getDimen(Context context, int resId) {
        // The dimension comes back converted to pixels as an unrounded float.
        return context.getResources().getDimension(resId);
    }

    public static boolean hasNavigationBar(Context context) {
        boolean result = false;
        // Reads the platform's config_showNavigationBar boolean. An id of 0 means the resource was
        // not found, and the answer is then false.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            result = context.getResources().getBoolean(id);
        }
        return result;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Reads the platform's navigation_bar_height dimension, or 0 when it is not found. This
        // does not check whether a bar is present.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int result = 0;
        if (id > 0) result = resources.getDimensionPixelSize(id);
        return result;
    }

}
