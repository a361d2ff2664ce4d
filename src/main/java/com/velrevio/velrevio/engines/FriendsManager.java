/*
 * Keeps the app's in-memory friend list and runs the tasks that touch it. A loader fills it from
 * storage when the manager is built, search tasks filter copies of it, and a sync task handles a
 * list that arrives as a FriendsListEvent. syncFriends gathers every Facebook friend id through
 * FacebookEngine and passes them to ApiManager.syncFriends2. The syncing flag is cleared by the
 * FriendsListEvent that follows or by an ErrorResponse of type SYNC_FRIENDS. The getters and
 * markFriendsSeen reject calls off the main thread, where the loader writes the list. cancelAll
 * stops every task and deletes the stored friends.
 */
package com.velrevio.velrevio.engines;

import android.os.Bundle;
import android.os.Looper;

import com.velrevio.velrevio.alerts.ErrorHandler;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.apimanager.ApiCallback;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.FriendsListEvent;
import com.velrevio.velrevio.events.payloads.NoticeEvent;
import com.velrevio.velrevio.models.Friend;
import com.velrevio.velrevio.session.SessionManager;
import com.facebook.FacebookRequestError;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles access to Friend list stored on device and pulls updated
 * friends
 */
public class FriendsManager {


    private static FriendsManager sInstance;

    /**
     * Package-visible so FriendsLoader can replace its contents and FriendSearchTask can copy it
     * when built.
     */
    List<Friend> friends = new ArrayList<>();

    private FriendsLoader loadTask;
    private FriendsSyncTask syncTask;
    /**
     * Running searches, guarded by the list's own monitor because a task removes itself when it
     * delivers results.
     */
    private List<FriendSearchTask> searchTasks = new ArrayList<>();
    ApiCallback<List<Friend>> syncRequest;
    /**
     * syncing stops a second syncFriends from starting; syncCancelled makes a Graph walk still in
     * flight drop its result after cancelAll.
     */
    boolean syncing;
    boolean syncCancelled;

    private FriendsManager() {
        loadLocalFriends();
    }

    public static FriendsManager getInstance() {
        if (sInstance == null) {
            sInstance = new FriendsManager();
        }

        return sInstance;
    }

    private void addSearchTask(FriendSearchTask task) {
        if (task != null) {
            synchronized (searchTasks) {
                if (!searchTasks.contains(task)) {
                    searchTasks.add(task);
                }
            }
        }
    }

    public void cancelSearch(FriendSearchTask task) {
        if (task != null) {
            // cancel task
            task.cancel(true);

            // cleanly remove the task
            removeSearchTask(task);
        }
    }

    /**
     * syncCancelled is set first so that a friends walk still in flight ignores its final page,
     * and no API sync starts after the stored friends are deleted.
     */
    public void cancelAll() {
        // cancel the sync if any
        syncCancelled = true;
        syncing = false;

        // cancel the tasks
        synchronized (searchTasks) {
            for (FriendSearchTask task : searchTasks) {
                if (task != null) {
                    task.cancel(true);
                }
            }

            searchTasks.clear();
        }

        // cancel the loader task
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // cancel the sync task
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        // clear current friend list
        friends.clear();

        // clear the friend sync request
        if (syncRequest != null) {
            // Cancels the API request if the Graph walk had already handed its ids over.
            syncRequest.cancel();
        }

        // delete all stored friend instances
        Friend.deleteAll();
    }

    /**
     * Called by cancelSearch and by a search task as it delivers results.
     */
    final void removeSearchTask(FriendSearchTask task) {
        if (task != null) {
            synchronized (searchTasks) {
                if (searchTasks.contains(task)) {
                    searchTasks.remove(task);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later loader updates. The check makes the
     * call fail with CustomException off the main thread.
     */
    public List<Friend> getFriends() throws CustomException {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new CustomException("Not main thread exception");
        }

        return friends;
    }

    public boolean hasFriends() throws CustomException {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new CustomException("Not main thread exception");
        }

        return friends != null && friends.size() > 0;
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * The task is tracked before it runs, so cancelAll can reach it while it works.
     */
    public FriendSearchTask startSearch(String query, FriendsListener listener) {
        FriendSearchTask task = new FriendSearchTask(this, query, listener);

        // add the current search task
        addSearchTask(task);

        task.execute();

        return task;
    }

    public FriendSearchTask startSearch(FriendsListener listener) {
        return startSearch(null, listener);
    }

    /**
     * Called once, from the constructor. Any earlier loader is cancelled first, so only the newest
     * one applies its result.
     */
    private void loadLocalFriends() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new FriendsLoader(this);
        loadTask.execute();
    }

    /**
     * Marks every friend as seen in memory and in storage, then posts NoticeEvent. Nothing happens
     * when the list is empty or every friend is already seen.
     */
    public void markFriendsSeen() throws CustomException {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new CustomException("Not main thread exception");
        }

        if (friends != null && hasUnseenFriends()) {
            // mark all friends as seen
            for (Friend friend : friends) {
                friend.setIsSeen(true);
            }

            // persist update
            Friend.updateIsSeenToTrue();

            // force notice center reload
            BusProvider.getBus().post(new NoticeEvent());
        }
    }

    private boolean hasUnseenFriends() {
        boolean hasUnseen = friends != null && friends.size() != 0;

        if (hasUnseen) {
            hasUnseen = false;

            for (Friend friend : friends) {
                if (!friend.isSeen()) {
                    hasUnseen = true;
                    break;
                }

            }
        }

        return hasUnseen;
    }

    /**
     * A new synced list replaces any running sync task. The syncing flag is cleared as soon as the
     * task starts, not when it finishes.
     */
    @Subscribe
    public void onFriendsSync(FriendsListEvent event) {
        if (syncTask != null) {
            syncTask.cancel(true);
        }

        syncTask = new FriendsSyncTask(this, event.getFriends());
        syncTask.execute();

        // reset the flags
        syncing = false;
        syncRequest = null;
    }

    @Subscribe
    public void onApiError(ErrorResponse error) {
        if (error.getRequestType() == RequestType.SYNC_FRIENDS) {

            // reset the flags
            syncing = false;
            syncRequest = null;
        }
    }

    /**
     * Does nothing while a sync runs or when the user is logged out. Without user_friends it
     * reports code 103 and leaves syncing false.
     */
    public void syncFriends() {
        // if not already syncing and the user is logged in
        if (!syncing && SessionManager.getInstance().isLoggedIn()) {
            // first check if the user has granted the user_friends permission
            if (!FacebookEngine.getInstance().hasUserFriendsPermission()) {
                ErrorHandler.getInstance().handleErrorCode(RequestType.FB_GET_FRIENDS,
                        103);

            } else {
                // set the flag
                syncing = true;
                syncCancelled = false;

                // initiate the Graph query
                FacebookEngine.getInstance().fetchAllFriends(new GraphPageCallback() {
                    @Override
                    public void onPage(FacebookRequestError error, List<String> ids, Bundle nextPage) {

                        // if the sync has not been cancelled
                        if (!syncCancelled) {
                            // A Graph error ends the sync using the HTTP status as its code,
                            // except Graph code 190, which is reported as 104.
                            if (error != null) {
                                // reset the flag
                                syncing = false;

                                int errorCode = error.getRequestStatusCode();

                                // if the Facebook Graph error is session expiration
                                if (error.getErrorCode() == 190) {
                                    errorCode = 104;
                                }

                                ErrorHandler.getInstance().handleErrorCode(RequestType.FB_GET_FRIENDS,
                                        errorCode);

                            } else if (ids != null) {
                                String[] strings = new String[ids.size()];
                                ids.toArray(strings);

                                // syncing stays true until onFriendsSync or onApiError reports how
                                // the API request ended.
                                syncRequest = ApiManager.syncFriends2(strings);

                            } else {
                                // reset the flag
                                syncing = false;
                            }
                        }
                    }
                });
            }
        }
    }

}
