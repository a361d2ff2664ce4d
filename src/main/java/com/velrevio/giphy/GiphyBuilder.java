/*
 * Collects settings for a GIF list and passes them to a GiphyController. build stores the context,
 * fragment manager and container id, then hands over this builder itself. The controller reads
 * these package-private fields only when show runs, so a setter called after build still changes
 * what show sends.
 */
package com.velrevio.giphy;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.velrevio.giphy.callback.ItemListener;

public class GiphyBuilder {

    Context context;
    FragmentManager fragmentManager;
    ItemListener listener;
    int containerId;
    String apiKey;
    int gifsPerPage;
    int progressColor;
    String placeholderText;
    String errorText;

    public GiphyBuilder() {
        // Minus one marks an unset value. The controller's show does nothing while containerId is
        // -1, and the progress color falls back to blue while progressColor is -1.
        this.containerId = -1;
        this.gifsPerPage = 25;
        this.apiKey = "YOUR_GIPHY_API_KEY";
        this.progressColor = -1;
    }

    private GiphyBuilder setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    private GiphyBuilder setContainerId(int containerId) {
        this.containerId = containerId;
        return this;
    }

    public GiphyBuilder setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public GiphyBuilder setListener(ItemListener listener) {
        this.listener = listener;
        return this;
    }

    public GiphyController build(final Context context, final FragmentManager fragmentManager, final int containerId) {
        this.context = context;
        setFragmentManager(fragmentManager);
        setContainerId(containerId);
        return new GiphyController(this);
    }

}
