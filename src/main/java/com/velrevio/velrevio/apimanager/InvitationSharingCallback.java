/*
 * Finishes a request for invitation-sharing data and dismisses the loading dialog on both paths.
 * Success posts the response's suggest and wink info, then the response itself, then opens a share
 * action with the response text. Failure dismisses the dialog before reporting a
 * GET_INVITATION_SHARING_DATA error.
 */
package com.velrevio.velrevio.apimanager;

import android.content.Context;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.apimanager.responsesmodels.InvitationSharingDataResponse;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.dialogs.LoadingDialog;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.ui.AppStoreNavigator;
import com.velrevio.velrevio.ui.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class InvitationSharingCallback implements Callback<InvitationSharingDataResponse> {
    /**
     * Shown by the caller while the request runs; this callback is what closes it on either
     * outcome.
     */
    final LoadingDialog progress;
    final Context context;

    InvitationSharingCallback(LoadingDialog progress, Context context) {
        this.progress = progress;
        this.context = context;
    }

    @Override
    public void success(InvitationSharingDataResponse response, Response raw) {
        onInvitationSharingData(response, raw);
    }

    @Override
    public void failure(RetrofitError error) {
        Dialogs.dismissSafely(progress);

        ApiManager.reportError(RequestType.GET_INVITATION_SHARING_DATA, error);
    }

    public void onInvitationSharingData(InvitationSharingDataResponse response, Response raw) {
        response.postSuggestAndWinkInfo();

        Dialogs.dismissSafely(progress);

        BusProvider.getBus().post(response);

        String text = response.getText();

        // Sharing needs both a context and non-blank text. If either is missing, the share step is
        // skipped, but the response has already been posted.
        if (this.context != null && !StringUtils.isBlank(text)) {
            AppStoreNavigator.share(this.context, text);
        }
    }
}
