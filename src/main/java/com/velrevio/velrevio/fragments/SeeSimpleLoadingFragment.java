/*
 * Placeholder screen with a progress bar and a back button, shown while a single profile loads. It
 * reads a parcelable profile from saved state or, failing that, from its arguments, and stays
 * registered on the bus from onCreate to onDestroy, so it keeps hearing errors while its view is
 * gone. A GET_PROFILE error hides the progress bar and posts an EmptyPayload on the bus.
 */
package com.velrevio.velrevio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.EmptyPayload;
import com.squareup.otto.Subscribe;

public class SeeSimpleLoadingFragment extends BaseFragment {

    private View rootView;
    private ProgressBar progressBar;

    private ProfileInterface profile;

    public SeeSimpleLoadingFragment() {
        super("SEE_SIMPLE_LOADING");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments; the profile stays null if neither bundle exists.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            profile = savedInstanceState.getParcelable("profile_interface");
        }

        // Registration spans onCreate to onDestroy, longer than the view's lifetime.
        registerBus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fr_see_simple_profile_loading, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);

        ((ImageView) rootView.findViewById(R.id.bt_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is null once the fragment is detached.
                final Activity activity = getActivity();
                if (activity != null)
                    activity.onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBus();
        profile = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        progressBar = null;

    }

    @Subscribe
    public void onApiError(ErrorResponse errorResponse) {
        if (errorResponse.getRequestType() == RequestType.GET_PROFILE) {
            // onDestroyView nulls the bar while the bus registration lasts, so an error can arrive
            // with no view.
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            BusProvider.getBus().post(new EmptyPayload());
        }
    }
}
