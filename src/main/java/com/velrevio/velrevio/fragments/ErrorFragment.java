/*
 * Inflates the error layout and makes its back button act like the system back key on the hosting
 * activity.
 */
package com.velrevio.velrevio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;

/**
 * Shown in place of content that could not be loaded, with a back button.
 */
public class ErrorFragment extends BaseFragment {

    public ErrorFragment() {
        super("ERROR");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fr_error, container, false);
        rootView.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the fragment is detached, getActivity() returns null and the click does
                // nothing.
                final Activity activity = getActivity();
                if (activity != null)
                    activity.onBackPressed();
            }
        });
        return rootView;
    }
}
