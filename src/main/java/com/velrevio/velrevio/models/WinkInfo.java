/*
 * Tracks wink availability: the count available, the last wink time, a server wait in seconds
 * turned into an absolute deadline, and the reward actions. Objects travel between components as
 * Parcels. setupWaitUntil converts mWait into mWaitUntil, and getWait and canSendWink then compare
 * that deadline with the current time in seconds.
 */
package com.velrevio.velrevio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WinkInfo implements Parcelable {

    @Expose
    @SerializedName("available")
    private int mAvailable;

    @Expose
    @SerializedName("last")
    private long mLast;

    @Expose
    @SerializedName("wait")
    private int mWait;

    @Expose
    @SerializedName("reward_actions")
    private List<User.RewardAction> mRewardActions;

    private long mWaitUntil;

    public enum Filter {
        GIVEN("given"),
        RECEIVED("received");

        private final String value;

        Filter(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    public WinkInfo(Parcel in) {
        mAvailable = in.readInt();
        mLast = in.readLong();
        mWait = in.readInt();
        mWaitUntil = in.readLong();

        // A count of -1, written for a null list, or of 0 leaves mRewardActions null, so an empty
        // list does not come back as an empty list after a round trip.
        int rewardActionsCount = in.readInt();
        if (rewardActionsCount > 0) {
            mRewardActions = new ArrayList<>();
            for (int i=0; i<rewardActionsCount; i++) {
                mRewardActions.add(User.RewardAction.getByValue(in.readInt()));
            }
        }
    }

    public boolean canSendWink() {
        // True while winks remain or once the deadline has passed. An unset deadline of 0 lies in
        // the past, so it allows sending.
        return mAvailable > 0 || mWaitUntil < VelrevioUtils.getCurrentTimeSeconds();
    }

    public long getLastWinkTimestamp() {
        return mLast;
    }

    public List<User.RewardAction> getRewardActions() {
        return mRewardActions;
    }

    /**
     * For example, a deadline of 1030 read at 1010 returns 20, and after 1030 it returns 0.
     */
    public int getWait() {
        long now = VelrevioUtils.getCurrentTimeSeconds();

        if (mWaitUntil < now) {
            return 0;
        }

        return (int)(mWaitUntil - now);
    }

    public void setupWaitUntil() {
        // A wait of 0 or less keeps the previous deadline, including one restored from a Parcel.
        if (mWait > 0) {
            mWaitUntil = VelrevioUtils.getCurrentTimeSeconds() + mWait;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAvailable);
        dest.writeLong(mLast);
        dest.writeInt(mWait);
        // mWaitUntil is written too, so a restored object keeps its deadline without calling
        // setupWaitUntil again.
        dest.writeLong(mWaitUntil);

        if (mRewardActions != null) {
            dest.writeInt(mRewardActions.size());
            for (User.RewardAction rewardAction : mRewardActions) {
                dest.writeInt(rewardAction.getValue());
            }
        } else {
            dest.writeInt(-1);
        }
    }


    public static final Parcelable.Creator<WinkInfo> CREATOR = new Parcelable.Creator<WinkInfo>() {
        @Override
        public WinkInfo createFromParcel(Parcel in) {
            return new WinkInfo(in);
        }

        @Override
        public WinkInfo[] newArray(int size) {
            return new WinkInfo[size];
        }
    };
}
