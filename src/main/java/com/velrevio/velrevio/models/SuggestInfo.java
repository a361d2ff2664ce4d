/*
 * Turns the server's relative wait in seconds into an absolute deadline and reports the seconds
 * left, alongside the reward actions list. setupWaitUntil must run after parsing; otherwise
 * getWait sees a deadline of 0 and returns 0.
 */
package com.velrevio.velrevio.models;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SuggestInfo {

    @Expose
    @SerializedName("wait")
    private int mWait;

    @Expose
    @SerializedName("reward_actions")
    private List<User.RewardAction> mRewardActions;

    private long mWaitUntil;

    public int getWait() {
        long now = VelrevioUtils.getCurrentTimeSeconds();

        if (mWaitUntil < now) {
            return 0;
        }

        return (int)(mWaitUntil - now);
    }

    public long getWaitUntil() {
        return mWaitUntil;
    }

    public void setupWaitUntil() {
        if (mWait > 0) {
            // For example, a wait of 30 at time 1000 gives a deadline of 1030, and getWait at 1010
            // returns 20.
            mWaitUntil = VelrevioUtils.getCurrentTimeSeconds() + mWait;
        }
    }

    public List<User.RewardAction> getRewardActions() {
        return mRewardActions;
    }

}
