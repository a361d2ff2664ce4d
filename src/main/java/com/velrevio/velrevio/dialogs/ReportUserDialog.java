/*
 * Report form for one user: it offers report reasons as action items, three of which submit at
 * once while 'other' first switches the form to a free-text reason. The chosen reason is kept in a
 * field, so onSubmit sends it together with the typed text to the API for the stored user id. The
 * outcome comes back as Otto events, and either a reply event or a REPORT_PROFILE error ends the
 * form through finish.
 */
package com.velrevio.velrevio.dialogs;

import android.content.Context;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorHandler;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.apimanager.requestsmodels.ReportProfileRequest.ReportReason;
import com.velrevio.velrevio.events.payloads.BareEvent;
import com.velrevio.velrevio.profiles.ActionItem;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ReportUserDialog extends FormDialog {

    private String userId;
    /**
     * When false, the inappropriate-messages reason is left out.
     */
    private boolean canReportMessages;

    /**
     * Set by the tapped item before submit or switchToReason runs, and read later in onSubmit.
     */
    ReportReason reason;

    public ReportUserDialog(Context context, String userId, boolean canReportMessages) {
        super(context, context.getString(R.string.report_user_title), context.getString(R.string.report_user_message));
        this.userId = userId;
        this.canReportMessages = canReportMessages;
    }

    @Override
    protected List<ActionItem> getItems() {
        // Built anew on each call, so canReportMessages is read each time; it yields four items
        // when messages can be reported, else three.
        final List<ActionItem> items = new ArrayList<>();
        final Context context = getContext();

        if (canReportMessages) {
            items.add(new ActionItem(context.getString(R.string.report_user_reason_inapropiate_messages),
                            R.drawable.ic_report_messages,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    reason = ReportReason.INAPPROPRIATE_MSG;
                                    submit();
                                }
                            }
                    )
            );
        }
        items.add(new ActionItem(context.getString(R.string.report_user_reason_inapropiate_photos),
                        R.drawable.ic_report_photos,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reason = ReportReason.INAPPROPRIATE_PHOTOS;
                                submit();
                            }
                        }
                )
        );
        items.add(new ActionItem(context.getString(R.string.report_user_reason_spam),
                        R.drawable.ic_report_spam,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reason = ReportReason.SPAM;
                                submit();
                            }
                        }
                )
        );
        items.add(new ActionItem(context.getString(R.string.report_user_reason_other),
                        R.drawable.ic_report_other,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reason = ReportReason.OTHER;
                                // Unlike the other three reasons, this one does not call submit
                                // here.
                                switchToReason();
                            }
                        }
                )
        );
        return items;
    }

    @Override
    protected void onSubmit(String reason) {
        ApiManager.reportProfile2(userId, this.reason, reason);
    }

    @Override
    protected int getDoneMessageId() {
        return R.string.report_user_thanks_message;
    }

    @Override
    protected int getDefaultMessageId() {
        return R.string.report_user_error;
    }

    @Override
    protected int getHintId() {
        return R.string.report_user_reason_placeholder;
    }

    @Override
    protected int getOkTextId() {
        return R.string.button_report;
    }

    @Subscribe
    public void onProfileReported(BareEvent event) {
        // A non-success code finishes the form as failed rather than leaving it open.
        final boolean isHandled = ErrorHandler.isSuccessCode(event.getCode());
        finish(isHandled);
    }

    @Subscribe
    public void onApiError(ErrorResponse response) {
        RequestType requestType = response.getRequestType();
        // Only REPORT_PROFILE errors close the form; errors from other requests are ignored. A
        // null request type is ignored too, since switch on an enum dereferences it.
        if (requestType == null) {
            return;
        }
        switch (requestType) {
            case REPORT_PROFILE:
                finish(false);
                break;
        }
    }
}
