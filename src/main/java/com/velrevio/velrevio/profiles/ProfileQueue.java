/*
 * Keeps a small deduplicated list of upcoming profiles and asks ApiManager for more whenever it
 * holds fewer than four and no profile request is pending. The list's add, get and remove
 * overrides route through synchronized methods, and each removal or clear runs checkForMore. A
 * delayed request arms a Handler whose delay grows by 2 s online or 5 s offline per armed timer,
 * until addProfiles or clear resets it. The queue registers on the event bus to keep the latest
 * SuggestInfo behind the wait and reward getters.
 */
package com.velrevio.velrevio.profiles;

import android.os.Handler;

import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.connectivitymanager.NetworkMonitor;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.SignalPayload;
import com.velrevio.velrevio.events.payloads.SignalType;
import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.models.SuggestInfo;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.StringUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages app's Profile queue
 */
public class ProfileQueue extends ArrayList<Profile> {

    private final String tag = "NEXT_PROFILES";

    /**
     * Fetch threshold: with 3 queued profiles requestMoreProfiles loads, with 4 it does not.
     */
    private final int maxSize = 4;

    /**
     * Cumulative delay in ms for the next armed fetch; e.g. two delayed requests while offline
     * wait 5000 then 10000 ms.
     */
    private int retryDelay = 0;

    private Handler handler = null;

    private boolean registered = false;

    private SuggestInfo suggestInfo;

    /**
     * Set when loading failed with nothing queued; a location change clears it.
     */
    private boolean exhausted = false;

    /**
     * Routing through addProfile makes plain list adds skip duplicates and return false for them.
     */
    @Override
    public boolean add(Profile profile) {
        return addProfile(profile);
    }

    @Override
    public Profile get(int index) {
        return getProfile(index);
    }

    @Override
    public Profile remove(int index) {
        return removeProfileAt(index);
    }

    public ProfileQueue() {
        if (!registered) {
            registered = true;
            BusProvider.getBus().register(this);
        }
    }

    /**
     * Returns false for a profile already queued, waiting in the rate queue, or held by a pending
     * like.
     */
    public synchronized boolean addProfile(Profile profile) {
        boolean added = false;
        if (!containsProfile(profile)) {
            added = super.add(profile);
        }
        return added;
    }

    /**
     * Resets the fetch backoff, then posts NEXT_PROFILES_ADDED even when every profile was skipped
     * as a duplicate.
     */
    public synchronized void addProfiles(ArrayList<Profile> profiles) {
        resetDelay();
        for (Profile profile : profiles) {
            addProfile(profile);
        }
        BusProvider.getBus().post(new SignalPayload(SignalType.NEXT_PROFILES_ADDED));
    }

    public void resetDelay() {
        retryDelay = 0;
    }

    final void cancelFetch() {
        VelrevioUtils.log(tag, "Cancel get profiles handler");
        if (handler != null) {
            handler.removeCallbacks(fetchRunnable);
            handler = null;
        }
    }

    @Override
    public synchronized void clear() {
        super.clear();
        // Cancelling the armed fetch and zeroing the delay lets checkForMore load at once instead
        // of waiting for the old timer.
        cancelFetch();
        resetDelay();
        checkForMore();
    }

    public synchronized Profile getProfile(int position) {
        return super.get(position);
    }

    public synchronized Profile removeProfileAt(int index) {
        Profile p = null;
        // An index at or past size returns null instead of throwing, and the refill check still
        // runs.
        if (size() > index)
            p = super.remove(index);
        checkForMore();
        return p;
    }

    @Override
    public synchronized boolean remove(Object profile) {
        boolean removed = super.remove(profile);
        checkForMore();
        return removed;
    }

    public void requestMoreProfiles(boolean delayed) {
        VelrevioUtils.log(tag, "Going to call more profiles? " + (super.size() < maxSize) + " - " + ApiManager.isProfilesRequestPending());
        // An immediate load is skipped while a delayed fetch is armed, so only the timer issues
        // the next request.
        if (super.size() < maxSize && !ApiManager.isProfilesRequestPending()) {
            if (delayed) {
                scheduleFetch();
            } else if (handler == null) {
                ApiManager.loadProfiles();
            }
        }
    }

    final void checkForMore() {
        requestMoreProfiles(false);
    }

    public synchronized boolean containsProfile(Profile profile) {
        boolean contains = false;
        String profileId = profile.getProfileId();
        // Profiles with an empty id are never treated as duplicates.
        if (!StringUtils.isEmpty(profileId)) {
            for (Profile queuedProfile : this) {
                if (queuedProfile != null) {
                    if (profileId.equals(queuedProfile.getProfileId())) {
                        contains = true;
                        break;
                    }
                }
            }

            if (!contains) {
                // Ids in the rate queue or pending likes also count, so a profile with a rating in
                // progress is not queued again.
                contains = SessionManager.getInstance().getRateQueue().containsProfile(profileId);
            }

            if (!contains) {
                for (LikeRequest request : SessionManager.getInstance().getPendingLikes()) {
                    if (request != null) {
                        ProfileInterface rp = request.getProfile();
                        if (rp != null && profileId.equals(rp.getProfileId())) {
                            contains = true;
                            break;
                        }
                    }
                }
            }
        }
        return contains;
    }

    private final Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            VelrevioUtils.log(tag, "executing get profiles runnable");
            // Clearing the handler first is required: an immediate load only happens when no
            // handler is set.
            cancelFetch();
            checkForMore();
        }
    };

    private void scheduleFetch() {
        VelrevioUtils.log(tag, "Setting up handler: " + (handler == null));

        if (handler == null) {
            handler = new Handler();

            retryDelay += NetworkMonitor.getInstance().isConnected() ? 2000 : 5000;

            VelrevioUtils.log(tag, "Post delay get profiles handler, timesleep: " + retryDelay);
            handler.postDelayed(fetchRunnable, retryDelay);
        }
    }

    public boolean canLoadMore() {
        return true;
    }

    public void setExhausted(boolean exhausted) {
        this.exhausted = exhausted;
        // Reopened (the location was synced): profiles are asked for again.
        if (!exhausted) {
            checkForMore();
        }
    }

    public boolean isAutoLoadEnabled() {
        return true;
    }

    public long getWaitUntil() {
        // Before any SuggestInfo event arrives, wait values default to 0 and reward actions to
        // null.
        return suggestInfo != null ? suggestInfo.getWaitUntil() : 0;
    }

    public long getWait() {
        return suggestInfo != null ? suggestInfo.getWait() : 0;
    }

    public List<User.RewardAction> getRewardActions() {
        return suggestInfo != null ? suggestInfo.getRewardActions() : null;
    }

    /**
     * Receives SuggestInfo posted on the bus this queue registered with in its constructor.
     */
    @Subscribe
    public void onSuggestInfo(SuggestInfo suggestInfo) {
        this.suggestInfo = suggestInfo;
    }
}
