/*
 * Counts friends not yet marked seen off the main thread and stores the count in
 * NotificationsEngine.chatCount, posting NewFriendsUpdate when it changes. The friend list is
 * fetched in onPreExecute, on the thread that calls execute, and only read in the background.
 */
package com.velrevio.velrevio.engines;

import android.os.AsyncTask;

import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.NewFriendsUpdate;
import com.velrevio.velrevio.models.Friend;

import java.util.List;

public class UnseenFriendsCountTask extends AsyncTask<Void, Void, Boolean> {
    final NotificationsEngine engine;
    private int unseenCount = 0;
    private List<Friend> friends;

    public UnseenFriendsCountTask(NotificationsEngine notificationsEngine) {
        this.engine = notificationsEngine;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            this.friends = FriendsManager.getInstance().getFriends();
        } catch (CustomException ce) {
            // A failed fetch leaves friends null, so the count stays 0.
            this.friends = null;
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean countCompleted = false;
        if (!isCancelled() && this.friends != null) {
            for (Friend friend : this.friends) {
                if (!friend.isSeen()) {
                    this.unseenCount++;
                }
            }
            countCompleted = true;
        }
        return countCompleted;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        updateUnseenCount(aBoolean);
    }

    protected void updateUnseenCount(Boolean aBoolean) {
        // Applies the count whatever aBoolean is, so a failed fetch writes 0 when the stored count
        // differs; a cancelled task changes nothing.
        if (!isCancelled() && this.engine.chatCount != this.unseenCount) {
            this.engine.chatCount = this.unseenCount;
            BusProvider.getBus().post(new NewFriendsUpdate(this.unseenCount));
        }
    }
}
