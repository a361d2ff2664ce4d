/*
 * Reward reply that adds a reward type to the wink and suggest info inherited from
 * BaseRewardDataResponse; the field is only read from JSON.
 */
package com.velrevio.velrevio.apimanager.responsesmodels;

import com.velrevio.velrevio.models.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AskForRewardResponse extends BaseRewardDataResponse {

    @Expose(serialize = false) @SerializedName("reward_type") private User.RewardType rewardType;

    public User.RewardType getRewardType() {
        return rewardType;
    }

}
