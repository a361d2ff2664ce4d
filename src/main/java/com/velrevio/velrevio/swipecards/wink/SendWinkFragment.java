/*
 * Dialog content for sending a date request, with an optional message, to one profile. The profile
 * comes from the arguments in onCreateView. The send button hands the typed text to a WinkSender,
 * which calls showLoading to switch the view animator to its spinner. Bus events then end the
 * flow. A matching "date_request" TextEvent dismisses the dialog and posts an IdlePayload. A
 * matching API error returns to the form, shows the alert and dismisses. The bus is registered
 * from onCreate to onDestroy, so events still arrive while no view exists, and the view methods
 * check for null.
 */
package com.velrevio.velrevio.swipecards.wink;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.apimanager.RateType;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ChatDialogEvent;
import com.velrevio.velrevio.events.payloads.DialogAction;
import com.velrevio.velrevio.events.payloads.IdlePayload;
import com.velrevio.velrevio.events.payloads.TextEvent;
import com.velrevio.velrevio.fragments.BaseFragment;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CounterEditText;
import com.velrevio.velrevio.views.CustomViewAnimator;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class SendWinkFragment extends BaseFragment implements WinkView{

    /**
     * Set only when the arguments contain "profile_interface". Without it the title keeps its
     * layout text, sending does nothing and both observers ignore every event.
     */
    ProfileInterface profile;

    WinkSender winkSender;

    private CustomViewAnimator viewSwitcher;
    private TextView titleView;
    CounterEditText messageInput;
    private ProgressBar progressBar;

    public SendWinkFragment() {
        super("SEND_WINK");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fr_send_wink, container, false);
        if (getArguments() != null &&
                getArguments().containsKey("profile_interface")) {
            // Read on every view creation rather than once in onCreate.
            profile = (ProfileInterface) getArguments().getParcelable("profile_interface");
        }
        bindViews(view);
        initWinkSender();
        return view;
    }

    @Override
    public void onDestroy() {
        unregisterBus();
        super.onDestroy();
        // Clearing the listener stops the sender from calling showLoading on this fragment after
        // it is destroyed.
        if (winkSender != null) {
            winkSender.clearListener();
            winkSender = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleView = null;
        messageInput = null;
        progressBar = null;
        if (viewSwitcher != null) {
            viewSwitcher.removeAllViewsInLayout();
            viewSwitcher = null;
        }
    }

    public void bindViews(View parent){
        viewSwitcher = (CustomViewAnimator) parent.findViewById(R.id.view_switcher);
        titleView = (TextView) parent.findViewById(R.id.tv_wink_title);
        if (profile != null) {
            titleView.setText(getString(R.string.date_request_modal_title, profile.getName()));
        }
        messageInput = (CounterEditText) parent.findViewById(R.id.et_wink);
        parent.findViewById(R.id.bt_send_wink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the request starts. If messageInput has been
                // cleared, null is sent as the message.
                if (winkSender != null) {
                    ViewUtils.hideKeyboard(getContext());
                    winkSender.sendWink(messageInput != null ?
                            messageInput.getText().toString() : null, profile);
                }
            }
        });
        parent.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only posts the dismiss event; no request is made.
                BusProvider.getBus().post(new ChatDialogEvent(DialogAction.DISMISS));
            }
        });
        progressBar = (ProgressBar) parent.findViewById(R.id.pb_modal);
        VelrevioUtils.tintProgressBar(progressBar, R.color.blue);
    }

    public void initWinkSender(){
        // The guard keeps a single WinkSender across view recreations; it is released only in
        // onDestroy.
        if (winkSender == null) {
            winkSender = new WinkSender(this);
        }
    }

    @Override
    public void showLoading() {
        if (viewSwitcher != null) {
            viewSwitcher.setDisplayedChildId(R.id.vg_loading);
        }
    }

    private void showContent() {
        if (viewSwitcher != null) {
            viewSwitcher.setDisplayedChildId(R.id.vg_container);
        }
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++||
    //
    //                                   EVENT OBSERVERS
    //
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++||

    @Subscribe
    public void onApiError(ErrorResponse error){
        // Reacts only to rate or date-request errors whose extras carry the rate DATE_REQUEST and
        // a "profile_id" equal to this profile's id. For example, a DATE_REQUEST error for another
        // profile id is ignored. On a match the form comes back, the alert is shown and the dialog
        // is dismissed.
        if (error.getRequestType() == RequestType.RATE_PROFILE ||
                error.getRequestType() == RequestType.SEND_DATE_REQUEST) {
            final HashMap<String, Object> extras = error.getExtras();
            if (extras != null) {
                final RateType rateType = extras.containsKey("rate") ?
                        (RateType) extras.get("rate") : null;
                final String profileId = extras.containsKey("profile_id") ?
                        (String) extras.get("profile_id") : null;
                if (rateType == RateType.DATE_REQUEST && profileId != null &&
                        profile != null && profileId.equals(profile.getProfileId())) {
                    showContent();
                    error.showAlert(getActivity());
                    BusProvider.getBus().post(new ChatDialogEvent(DialogAction.DISMISS));
                }
            }
        }
    }

    @Subscribe
    public void onProfileRatedEvent(TextEvent event){
        // Success requires the message "date_request" and a title equal to this profile's id. A
        // profile with an empty id never matches.
        if ("date_request".equals(event.getMessage()) &&
                profile != null &&
                !TextUtils.isEmpty(profile.getProfileId()) &&
                profile.getProfileId().equals(event.getTitle())){
            BusProvider.getBus().post(new ChatDialogEvent(DialogAction.DISMISS));
            BusProvider.getBus().post(new IdlePayload());
        }
    }

}
