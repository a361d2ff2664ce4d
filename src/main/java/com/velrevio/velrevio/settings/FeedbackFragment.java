/*
 * Shows a feedback text box with a send button and posts the trimmed text to the server.
 * sendFeedback shows a progress indicator and fires the request. The answer arrives later through
 * Otto @Subscribe handlers, which dismiss that indicator on success or on an error of the
 * SEND_FEEDBACK type. On success a toast confirms, and the screen is popped or its activity
 * finished.
 */
package com.velrevio.velrevio.settings;

import android.view.View;
import android.widget.EditText;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.apimanager.requestsmodels.BaseFeedbackRequest;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.events.payloads.FeedbackEvent;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.ui.StringUtils;
import com.squareup.otto.Subscribe;

/**
 * A text the user writes to the team, sent with ApiManager.sendFeedback2. Hosted by
 * FeedbackActivity or pushed over the app settings in SettingsActivity; a sent text closes it.
 */
public class FeedbackFragment extends BaseSettingsFragment {
    private EditText feedbackEditText;

    public FeedbackFragment() {
        super("FEEDBACK");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fr_feedback;
    }

    @Override
    protected int getTitleResId() {
        return R.string.settings_app_settings_feedback;
    }

    @Override
    protected void bindViews(View view) {
        // Kept as a field because the text is read only when the button is pressed.
        feedbackEditText = (EditText) view.findViewById(R.id.et_feedback);
        view.findViewById(R.id.bt_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    private void sendFeedback() {
        // Trimmed before both the blank check and the send, so surrounding spaces never reach the
        // server.
        final String feedback = feedbackEditText.getText().toString().trim();
        // A blank text is not sent.
        if (!StringUtils.isBlank(feedback)) {
            showProgress();
            ApiManager.sendFeedback2(feedback);
        }
    }

    @Subscribe
    public void onFeedbackSent(FeedbackEvent event) {
        // Rate-app answers travel in the same event type.
        if (event.getAction() == BaseFeedbackRequest.FeedbackAction.FEEDBACK) {
            dismissProgress();
            Dialogs.showCenteredToast(getActivity(), getString(R.string.settings_feedback_sent));
            NavigationUtils.popFragmentOrFinish(getActivity(), getFragmentManager());
        }
    }

    @Subscribe
    public void onApiError(ErrorResponse errorResponse) {
        // Errors of any other request type are ignored here and leave the progress indicator as it
        // is.
        switch (errorResponse.getRequestType()) {
            case SEND_FEEDBACK:
                dismissProgress();
                errorResponse.showAlert(getActivity());
                break;
        }
    }
}
