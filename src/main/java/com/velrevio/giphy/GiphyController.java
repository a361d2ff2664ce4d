/*
 * Turns a GiphyBuilder's settings into a GiphyListFragment placed in a container, and offers
 * static Glide helpers that build Giphy GIF URLs and load them into image views. show creates the
 * fragment once, fills its arguments and click listener, and commits a replace. hide removes the
 * fragment and clears the reference so a later show rebuilds it. search only forwards terms while
 * the fragment exists.
 */
package com.velrevio.giphy;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.giphy.ui.fragment.GiphyListFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;

public class GiphyController {

    /**
     * This field is read only when show builds the arguments, so it must be set before show.
     * search does not change it.
     */
    private String searchTerm;
    /**
     * Non-null exactly while shown. show sets it, hide clears it, and isShown reports it.
     */
    private GiphyListFragment fragment;
    private GiphyBuilder builder;

    GiphyController(GiphyBuilder builder) {
        this.builder = builder;
    }

    /**
     * Builds the fragment arguments from the builder at call time. Empty error or placeholder text
     * is replaced by a string resource, and the search term key is left out when the term is null
     * or empty.
     */
    private Bundle createArguments() {
        final Bundle arguments = new Bundle();
        arguments.putString("BUNDLE_EXTRA_KEY_GIPHY_API_KEY", builder.apiKey);
        arguments.putInt("BUNDLE_EXTRA_KEY_GIFS_PER_PAGE", builder.gifsPerPage);
        if (!TextUtils.isEmpty(searchTerm)) {
            arguments.putString("BUNDLE_KEY_GIPHY_INITIAL_SEARCH_TERM", searchTerm);
        }
        arguments.putString("BUNDLE_EXTRA_KEY_GIPHY_ERROR_TEXT", TextUtils.isEmpty(builder.errorText) ? builder.context.getString(GiphyStrings.gifs_list_error) : builder.errorText);
        arguments.putString("BUNDLE_EXTRA_KEY_GIPHY_PLACEHOLDER_TEXT", TextUtils.isEmpty(builder.placeholderText) ? builder.context.getString(GiphyStrings.gifs_list_empty) : builder.placeholderText);
        // If no progress color was set (-1), this stores the resolved color int of
        // GiphyColors.blue instead of a resource id.
        arguments.putInt("BUNDLE_EXTRA_KEY_GIPHY_PROGRESS_COLOR_RESOURCE_ID", builder.progressColor != -1 ? builder.progressColor : ContextCompat.getColor(builder.context, GiphyColors.blue));
        return arguments;
    }

    public GiphyController setInitialSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
        return this;
    }

    /**
     * Repeated calls are no-ops while a fragment exists. A container id of -1 or a null fragment
     * manager makes the call do nothing, with no error. commitAllowingStateLoss avoids the
     * IllegalStateException thrown after state is saved, but the transaction can then be lost on
     * restore.
     */
    public void show() {
        if (fragment == null && builder.containerId != -1 && builder.fragmentManager != null) {
            fragment = new GiphyListFragment();
            fragment.setArguments(createArguments());
            fragment.setClickListener(builder.listener);
            builder.fragmentManager.beginTransaction().replace(builder.containerId, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Clearing the reference makes isShown false and lets the next show build a new fragment with
     * fresh arguments.
     */
    public void hide() {
        if (fragment != null && builder.fragmentManager != null) {
            builder.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fragment = null;
        }
    }

    /**
     * Calls made while hidden are dropped, and the stored initial term is not updated. A later
     * show still uses the term from setInitialSearchTerm.
     */
    public void search(String searchTerm) {
        if (fragment != null) fragment.setSearchTerm(searchTerm);
    }

    public boolean isShown() {
        return fragment != null;
    }

    /**
     * Returns the dimension in pixels, or 0 when there is no builder or context to read resources
     * from.
     */
    public float getSmallContainerHeight() {
        return builder != null && builder.context != null ? builder.context.getResources().getDimension(GiphyDimens.small_gif_container_height) : 0f;
    }

    // Fills the gif id and resolution into the Giphy media URL template.
    public static String getSmallGifUrl(String gifId) {
        return TextUtils.isEmpty(gifId) ? null : "http://media2.giphy.com/media/{gifId}/{gifResolution}.gif".replace("{gifId}", gifId).replace("{gifResolution}", "100");
    }

    public static String getMediumGifUrl(String gifId) {
        // Same template with resolution "200". For example, "abc" gives .../media/abc/200.gif.
        return TextUtils.isEmpty(gifId) ? null : "http://media2.giphy.com/media/{gifId}/{gifResolution}.gif".replace("{gifId}", gifId).replace("{gifResolution}", "200");
    }

    /**
     * Always loads the 100 size from getSmallGifUrl. A null or empty id therefore passes a null
     * URL to Glide.
     */
    public static void loadGifById(ImageView imageView, View progressBar, String gifId) {
        loadGifUrl(imageView, progressBar, getSmallGifUrl(gifId));
    }

    /**
     * The placeholder shows both while loading and on failure. The SOURCE disk cache keeps the
     * downloaded GIF, and the fade-in plays when it appears.
     */
    public static void loadGifWithPlaceholder(ImageView imageView, String url, int placeholderResourceId) {
        Glide.with(imageView.getContext())
                .load(url)
                .asGif()
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .placeholder(placeholderResourceId)
                .error(placeholderResourceId)
                .animate(android.R.anim.fade_in)
                .into(imageView);
    }

    /**
     * Shows the progress view before starting the request and hides it in both the failure and
     * success callbacks. Returning false from each callback lets Glide carry on with its default
     * handling of the result.
     */
    public static void loadGifUrl(ImageView imageView, View progressBar, String url) {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        Glide.with(imageView.getContext())
                .load(url)
                .asGif().centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .listener(new com.bumptech.glide.request.RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Cancels any pending Glide load for the view and releases its resource, for example before a
     * recycled view shows another item.
     */
    public static void clearGif(ImageView imageView) {
        Glide.clear(imageView);
    }

}
