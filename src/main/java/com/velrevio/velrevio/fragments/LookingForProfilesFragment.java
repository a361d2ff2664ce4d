/*
 * Shows an animated loading image with a status message about fetching profiles, driven by a
 * ProfilesLoadState field. Bus events for finished profile fetches and GET_PROFILES errors pass
 * through updateState, which maps the result code and whether the session queue is empty to a
 * state, and then updateMessage, which picks the title and description visibility. Events arrive
 * only while registered between onResume and onPause, so each resume refreshes the message from
 * the stored state. The state outlives view recreation, but onCreateView replaces it with
 * NO_CONNECTION whenever the network monitor reports no connection.
 */
package com.velrevio.velrevio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.animation.AnimationController;
import com.velrevio.velrevio.alerts.ErrorHandler;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.connectivitymanager.NetworkMonitor;
import com.velrevio.velrevio.events.payloads.SimpleEvent;
import com.velrevio.velrevio.session.SessionManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.squareup.otto.Subscribe;

public class LookingForProfilesFragment extends BaseFragment {

    private RelativeLayout container;

    private ImageView loadingImage;
    private TextView titleText;
    private TextView descriptionText;

    private AnimationController listener;

    private ProfilesLoadState state = ProfilesLoadState.LOOKING;

    public LookingForProfilesFragment() {
        super("LOOKING_FOR_PROFILES");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fr_looking_for_profiles, container, false);
        this.container = (RelativeLayout) rootView.findViewById(R.id.rl_looking_for_profiles);

        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading_profiles);
        final GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(loadingImage);
        // Integer.valueOf selects Glide's resource-id load, and the drawable target lets an
        // animated image play in the view.
        Glide.with(this).load(Integer.valueOf(R.drawable.loading_profile)).into(imageViewTarget);

        titleText = (TextView) rootView.findViewById(R.id.tv_loading_profiles_title);
        descriptionText = (TextView) rootView.findViewById(R.id.tv_loading_profiles_description);

        // Not shown until the next updateMessage, which onResume calls after the view is created.
        if (!NetworkMonitor.getInstance().isConnected())
            state = ProfilesLoadState.NO_CONNECTION;

        return rootView;
    }

    public void setContainerVisible(final boolean visible) {
        // Does nothing before the view exists.
        if (container != null)
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Success gives NO_MORE_PROFILES when the queue is empty and LOOKING otherwise; failure code
     * 101 gives NO_CONNECTION, 423 gives ERROR_CHECK_PROFILE, and any other, such as 500, gives
     * ERROR_CONNECTING.
     */
    private void updateState(final int code, final boolean areLikesEmpty) {
        if (ErrorHandler.isSuccessCode(code)) {
            state = areLikesEmpty ? ProfilesLoadState.NO_MORE_PROFILES : ProfilesLoadState.LOOKING;
        } else {
            switch (code) {
                case 101:
                    state = ProfilesLoadState.NO_CONNECTION;
                    break;
                case 423:
                    state = ProfilesLoadState.ERROR_CHECK_PROFILE;
                    break;
                default:
                    state = ProfilesLoadState.ERROR_CONNECTING;
                    break;
            }
        }
        // A present animation controller is disabled only in ERROR_CHECK_PROFILE.
        if (listener != null) listener.setEnabled(state != ProfilesLoadState.ERROR_CHECK_PROFILE);
    }

    /**
     * Needs the text views, so it runs only after onCreateView; only ERROR_CHECK_PROFILE shows the
     * description, and NO_CONNECTION joins title and message into the title with ". ".
     */
    private void updateMessage() {
        switch (state) {
            case NO_MORE_PROFILES: {
                titleText.setText(R.string.no_profiles_title);
                descriptionText.setVisibility(View.GONE);
                break;
            }
            case NO_CONNECTION: {
                titleText.setText(getString(R.string.error_no_connection_title) + ". " + getString(R.string.error_no_connection_msg));
                descriptionText.setVisibility(View.GONE);
                break;
            }
            case ERROR_CHECK_PROFILE: {
                titleText.setText(R.string.error_user_disabled_title);
                descriptionText.setVisibility(View.VISIBLE);
                break;
            }
            case ERROR_CONNECTING: {
                titleText.setText(R.string.error_looking_for_profiles);
                descriptionText.setVisibility(View.GONE);
                break;
            }
            default: {
                titleText.setText(R.string.looking_for_profiles_title);
                descriptionText.setVisibility(View.GONE);
                break;
            }
        }
    }

    public boolean isErrorCheckProfile() {
        return state == ProfilesLoadState.ERROR_CHECK_PROFILE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) listener.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getBus().register(this);
        updateMessage();
    }

    @Subscribe
    public void onGetProfilesDone(final SimpleEvent simpleEvent) {
        // An empty session queue counts as no more profiles only when the code is a success.
        updateState(simpleEvent.getCode(), SessionManager.getInstance().getQueueSize() == 0);
        updateMessage();
    }

    @Subscribe
    public void onApiError(final ErrorResponse errorResponse) {
        // Errors from other request types are ignored and leave the state as it is.
        if (errorResponse.getRequestType() == RequestType.GET_PROFILES) {
            updateState(errorResponse.getCode(), SessionManager.getInstance().getQueueSize() == 0);
            updateMessage();
        }
    }
}
