/*
 * Handles the reply to a reward request. A non-null response posts its suggest and wink info,
 * marks rate-app as done when the reward was for rating the app, and is then posted itself.
 * Failures report ASK_FOR_REWARD.
 */
package com.velrevio.velrevio.apimanager;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.apimanager.responsesmodels.AskForRewardResponse;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.models.User.RewardAction;
import com.velrevio.velrevio.storage.AppPreferences;

import retrofit.RetrofitError;
import retrofit.client.Response;

final class RewardCallback extends ApiCallback<AskForRewardResponse> {
    final RewardAction rewardAction;

    RewardCallback(RewardAction rewardAction) {
        this.rewardAction = rewardAction;
    }

    @Override
    protected void handleSuccess(AskForRewardResponse response, Response raw) {
        // A null body posts nothing and leaves the preferences untouched.
        if (response != null) {
            response.postSuggestAndWinkInfo();

            // Only the RATE_APP action writes to preferences.
            if (rewardAction == RewardAction.RATE_APP) {
                AppPreferences.markRateAppDone();
            }

            BusProvider.getBus().post(response);
        }
    }

    @Override
    protected void handleFailure(RetrofitError error) {
        ApiManager.reportError(RequestType.ASK_FOR_REWARD, error);
    }
}
