/*
 * Shows the incognito discovery screen with a single button that offers to switch to full mode.
 * Tapping it opens a confirmation dialog whose listener, ChooseFullModeListener, stores a loading
 * dialog in loadingDialog. This fragment dismisses that dialog when a WarmupEvent arrives, or when
 * a SYNC_USER error arrives, in which case it also shows the error's alert. Bus registration spans
 * onCreate to onDestroy.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.analytics.Analytics;
import com.velrevio.velrevio.analytics.AnalyticsEvents.AnalyticsScreen;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.dialogs.LoadingDialog;
import com.velrevio.velrevio.events.payloads.WarmupEvent;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.views.CustomTextView;
import com.velrevio.velrevio.alerts.RequestType;
import com.squareup.otto.Subscribe;

public class IncognitoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Package-private so ChooseFullModeListener can set it. It is null until the user confirms and
     * again after onDestroy.
     */
    LoadingDialog loadingDialog;

    public IncognitoFragment() {
        super("DISCOVERY_INCOGNITO");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_discovery_incognito, container, false);
        CustomTextView bt = (CustomTextView) view.findViewById(R.id.bt_change_mode);
        bt.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog that is still showing is dismissed before the reference is dropped, so it does
        // not stay on screen after the fragment is destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        unregisterBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(AnalyticsScreen.DISCOVERY_INCOGNITO);
    }

    @Override
    public void onClick(View v) {
        // Without a session user the tap is ignored.
        if (SessionManager.getInstance().getUser() != null)
            Dialogs.showInvisibleModeOffDialog(getActivity(), new ChooseFullModeListener(this), null);
    }

    @Subscribe
    public void onUserSynchronized(WarmupEvent event) {
        // Any WarmupEvent dismisses the dialog, whatever its code.
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe
    public void onApiError(ErrorResponse event) {
        // The alert appears only when the loading dialog is still showing; a SYNC_USER error that
        // arrives at any other time produces no alert here.
        if (event.getRequestType() == RequestType.SYNC_USER)
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                event.showAlert(getActivity());
            }
    }
}
