/*
 * Helpers for views: status bar colour on Lollipop and later, version-aware colour lookup, Glide
 * image loading with placeholder and error drawables, and screen size lookups. Width and height
 * are cached in static fields once a nonzero value is read, and are returned unchanged after that,
 * so a later rotation or display change does not update them.
 */
package com.velrevio.imagepicker.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velrevio.imagepicker.DrawableIds;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.bumptech.glide.Glide;

public class ViewUtil {

    private static int screenWidth;
    private static int screenHeight;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(AppCompatActivity activity, int color) {

        // Does nothing before Lollipop or without an activity; the system bar background flag must
        // be set and translucent status cleared for the colour to show.
        if (VelrevioUtils.isLollipopOrLater() && activity != null) {

            Window window = activity.getWindow();

            if(window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(color);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int colorId)
    {
        int color;

        // Marshmallow and later use the theme-aware overload; older versions need the deprecated
        // one, hence the suppression.
        if(VelrevioUtils.isMarshmallowOrLater())
            color = context.getResources().getColor(colorId, context.getTheme());
        else
            color = context.getResources().getColor(colorId);

        return color;
    }

    /**
     * Uses Glide to load the image at the given path into the image view, with loading and error images.
     * A null path shows the error image.
     */
    public static void loadImage(ImageView imageView, String imageUrl){

        // A null view does nothing; with a path, Glide scales the image to fill the view, crops
        // the overflow and fades it in.
        if(imageView != null) {

            if(imageUrl == null)
                imageView.setImageResource(DrawableIds.picker_error);
            else
                Glide.with(imageView.getContext())
                        .load(imageUrl)
                        .placeholder(DrawableIds.picker_loading)
                        .error(DrawableIds.picker_error)
                        .centerCrop()
                        .animate(android.R.anim.fade_in)
                        .into(imageView);
        }

    }

    @Nullable
    public static DisplayMetrics getDisplayMetrics(Context context){
        // A null result is what lets the screen size getters leave their cache at 0.
        return context == null ? null : context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context){

        // 0 means not cached yet; a null context leaves it 0 and returns 0, so the next call tries
        // again.
        if(screenWidth == 0) {

            DisplayMetrics metrics = ViewUtil.getDisplayMetrics(context);
            if (metrics != null) {
                screenWidth = metrics.widthPixels;
            }
        }

        return screenWidth;
    }

    public static int getScreenHeight(Context context){

        // Cached apart from the width, with the same retry when the context is null.
        if(screenHeight == 0) {

            DisplayMetrics metrics = ViewUtil.getDisplayMetrics(context);
            if(metrics != null){
                screenHeight = metrics.heightPixels;
            }
        }

        return screenHeight;
    }

}
