/*
 * Shows a countdown dialog with a subtitle and a cancel button. When a reward action is given, it
 * also inflates an invite or rate-app panel into the reward container. Tapping the panel's button
 * swaps the panel for a progress bar, calls register() and sends a request through ApiManager. The
 * outcome comes back as Otto @Subscribe events: invitation sharing data dismisses the dialog, an
 * ask-for-reward reply dismisses it and opens the app store, and an error for either request
 * brings the panel back and shows a toast. Detaching from the window calls unregister() and
 * cancels any pending request.
 */
package com.velrevio.velrevio.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.apimanager.ApiCallback;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.apimanager.responsesmodels.AskForRewardResponse;
import com.velrevio.velrevio.apimanager.responsesmodels.InvitationSharingDataResponse;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ClearedPayload;
import com.velrevio.velrevio.events.payloads.ResetPayload;
import com.velrevio.velrevio.models.User.RewardAction;
import com.velrevio.velrevio.models.User.RewardType;
import com.velrevio.velrevio.ui.AppStoreNavigator;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CustomTextView;
import com.squareup.otto.Subscribe;

public class RewardDialog extends CountdownDialog {

    /**
     * Chooses which panel onCreate inflates; when it is null no panel is built and rewardContainer
     * stays null.
     */
    RewardAction action;
    /**
     * Picks the panel's description text; null or an unhandled value leaves the layout's own text.
     */
    RewardType rewardType;

    private ProgressBar progressBar;
    private ViewGroup rewardContainer;

    /**
     * Cancelled and cleared in onDetachedFromWindow so a reply cannot arrive after the dialog is
     * gone.
     */
    private ApiCallback<AskForRewardResponse> pendingRequest;
    private String subtitle;

    /**
     * @param context        The context from where the dialog should be created
     * @param title          The title to be shown inside the dialog
     * @param subtitle       The subtitle to be shown inside the dialog
     * @param content        The content to be shown inside the dialog
     * @param autoCloseDelay The delay to auto dismiss the dialog
     * @param action         The reward action
     * @param type           The reward type
     */
    public RewardDialog(Activity context, String title, String subtitle, String content, long autoCloseDelay, RewardAction action, RewardType type) {
        super(context, title, content, autoCloseDelay, null);
        this.subtitle = subtitle;
        this.action = action;
        this.rewardType = type;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_reward;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast and the setText call assume dialog_reward contains tv_dialog_subtitle.
        CustomTextView subtitleView = (CustomTextView) findViewById(R.id.tv_dialog_subtitle);
        subtitleView.setText(subtitle);

        this.progressBar = (ProgressBar)findViewById(R.id.pb_reward_loading);
        VelrevioUtils.tintProgressBar(this.progressBar, R.color.blue);

        final View cancelButton = findViewById(R.id.bt_canel_dialog);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Without an action the dialog shows only title, subtitle, content and buttons, so
        // showLoading and hideLoading must tolerate a null rewardContainer.
        if(this.action != null) {
            this.rewardContainer = (ViewGroup)findViewById(R.id.vg_reward_container);
            View payLayout;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater != null) {
                // Copied into a final local so the anonymous click listener can capture it for
                // askForReward.
                final RewardAction action = this.action;
                switch (action) {
                    case INVITE:
                        // Inflated with attachToRoot false so the container's layout params are
                        // applied, and then added explicitly once the button is wired.
                        payLayout = inflater.inflate(R.layout.v_reward_invite, this.rewardContainer, false);
                        if(payLayout != null) {

                            final CustomTextView descriptionView = (CustomTextView)payLayout.findViewById(R.id.tv_reward_invite_description);
                            // Final local copy so the click listener below can pass the type to
                            // inviteFriends.
                            final RewardType rewardType = this.rewardType;
                            if(rewardType != null ) {
                                // Only DATE_REQUEST and SUGGEST change the text; any other type
                                // keeps the default text from the layout.
                                switch (rewardType) {
                                    case DATE_REQUEST:{
                                        descriptionView.setText(R.string.reward_invite_text_date_request);

                                        break;
                                    }
                                    case SUGGEST:{
                                        descriptionView.setText(R.string.reward_invite_text);
                                        break;
                                    }
                                }
                            }

                            final CustomTextView proceedButton = (CustomTextView) payLayout.findViewById(R.id.bt_reward_invite);

                            if(proceedButton != null) {
                                proceedButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Order matters: loading is shown and register() runs
                                        // before the request is sent, so the reply handled below
                                        // cannot be posted before the dialog is set up to receive
                                        // it.
                                        showLoading();
                                        register();
                                        ApiManager.inviteFriends(getContext(), null, rewardType);
                                    }
                                });
                            }
                            // The container is made visible only after a panel has been added, and
                            // the OK button switches to the bottom-rounded secondary background.
                            this.rewardContainer.addView(payLayout);
                            this.rewardContainer.setVisibility(View.VISIBLE);
                            setOkButtonBackground(R.drawable.bg_secondary_button_bottom_rounded);
                        }
                        break;
                    case RATE_APP:{
                        payLayout = inflater.inflate(R.layout.v_reward_rate_app, this.rewardContainer, false);
                        if(payLayout != null) {
                            final CustomTextView descriptionView = (CustomTextView)payLayout.findViewById(R.id.tv_reward_rate_description);
                            final RewardType rewardType = this.rewardType;
                            if(rewardType != null ) {
                                switch (rewardType) {
                                    case DATE_REQUEST:{
                                        descriptionView.setText(R.string.reward_rate_app_text_date_request);
                                        break;
                                    }
                                    case SUGGEST:{
                                        descriptionView.setText(R.string.reward_rate_app_text_suggest);
                                        break;
                                    }
                                }
                            }
                            // Measured later to position the proceed button so that it overlaps
                            // the star image.
                            final ImageView rateAppImage = (ImageView)payLayout.findViewById(R.id.ic_reward_rate_app_stars);

                            final CustomTextView proceedButton = (CustomTextView) payLayout.findViewById(R.id.bt_reward_rate_app);

                            if(proceedButton != null) {
                                proceedButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showLoading();
                                        register();
                                        // A ClearedPayload is posted on the bus just before the
                                        // reward request goes out.
                                        BusProvider.getBus().post(new ClearedPayload());
                                        ApiManager.askForReward(action, rewardType);
                                    }
                                });
                            }
                            // topMargin is 65% of the star image's measured height, so a 200 px
                            // image gives a 130 px margin; the cast requires the button's parent
                            // to be a RelativeLayout.
                            if(proceedButton.getLayoutParams() != null) {
                                ((RelativeLayout.LayoutParams) proceedButton.getLayoutParams()).topMargin = (int)(ViewUtils.measureHeight(rateAppImage) * 0.65f);
                            }

                            this.rewardContainer.addView(payLayout);
                            this.rewardContainer.setVisibility(View.VISIBLE);
                            setOkButtonBackground(R.drawable.bg_secondary_button_bottom_rounded);
                        }
                        break;
                    }
                    // Any other action adds no panel and leaves the container as the layout
                    // defines it.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Hides the reward panel while a request is in flight, so the user cannot tap its button
     * twice.
     */
    final void showLoading() {
        if(this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        if(this.rewardContainer != null) {
            this.rewardContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the panel after a failed request so the user can try again.
     */
    private void hideLoading() {
        if(this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
        if(this.rewardContainer != null) {
            this.rewardContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with register() in the click handlers; the request is then cancelled so its
        // callback cannot touch a detached dialog.
        unregister();
        if(this.pendingRequest != null) {
            this.pendingRequest.cancel();
            this.pendingRequest = null;
        }
    }

    @Subscribe
    public void onInvitationSharingDataResponse(InvitationSharingDataResponse response) {
        // Reply to the invite request: a ResetPayload is posted on the bus before the dialog
        // closes.
        BusProvider.getBus().post(new ResetPayload());
        dismiss();
    }

    @Subscribe
    public void onAskForRewardResponse(AskForRewardResponse response) {
        // The dialog is dismissed first, then the store listing is opened with the dialog's
        // context.
        dismiss();
        AppStoreNavigator.openAppStore(this.getContext());
    }

    @Subscribe
    public void onApiError(ErrorResponse response) {
        // Errors with no request type, or with a type other than the two used here, are ignored,
        // so failures from unrelated requests never change this dialog.
        if(response.getRequestType() != null) {
            switch (response.getRequestType()) {
                case GET_INVITATION_SHARING_DATA:
                case ASK_FOR_REWARD:
                {
                    hideLoading();
                    // Builds the toast text: title only gives "Title", message only gives " -
                    // Message", both give "Title - Message", and neither gives an empty string.
                    String msg = "";
                    if (!StringUtils.isEmpty(response.getTitle())) {
                        msg = response.getTitle();
                    }
                    if(!StringUtils.isEmpty(response.getMessage())) {
                        msg += " - " + response.getMessage();
                    }
                    Dialogs.showCenteredToast(getContext(), msg);
                    break;
                }
            }
        }
    }
}
