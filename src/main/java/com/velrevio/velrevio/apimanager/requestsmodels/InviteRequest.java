/*
 * Invite body that sends the reward type as its getValue() string rather than as the enum itself.
 */
package com.velrevio.velrevio.apimanager.requestsmodels;

import com.velrevio.velrevio.models.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InviteRequest {

    @Expose(deserialize = false) @SerializedName("reward_type") private String rewardType;

    public InviteRequest(final User.RewardType type) {
        // A null type leaves rewardType null, which Gson leaves out of the output by default.
        if (type != null) {
            this.rewardType = type.getValue();
        }
    }

}
