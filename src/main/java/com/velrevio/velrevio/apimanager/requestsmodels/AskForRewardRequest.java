/*
 * Gson request body that carries only a reward type under "reward_type"; deserialize is turned
 * off, so the field is only written out.
 */
package com.velrevio.velrevio.apimanager.requestsmodels;

import com.velrevio.velrevio.models.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AskForRewardRequest {

    @Expose(deserialize = false)
    @SerializedName("reward_type")
    private User.RewardType rewardType;

    public AskForRewardRequest(final User.RewardType rewardType) {
        this.rewardType = rewardType;
    }

}
