/*
 * Sends one like or no-like rating for a profile through ApiManager and retries it on a Handler.
 * send marks the request SENDING and starts the call; onCallFinished then either hands the request
 * to the rate queue's release after five attempts or schedules another send 20 s later. A WAITING
 * request is resent early only if it began waiting offline and the network is now up.
 */
package com.velrevio.velrevio.profiles;

import android.os.Handler;

import com.velrevio.velrevio.apimanager.ApiCallback;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.apimanager.RateType;
import com.velrevio.velrevio.apimanager.responsesmodels.RateResponse;
import com.velrevio.velrevio.connectivitymanager.NetworkMonitor;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.session.SessionManager;

public class LikeRequest {

    private Handler handler;

    private ProfileInterface profile;

    private ApiCallback<RateResponse> call;

    private LikeType likeType;

    private RequestState state;

    private ConnectionStatus connectionStatus;

    private int attempts;

    /**
     * Delay before a scheduled retry runs: 20000 ms, that is 20 seconds.
     */
    private final int timeoutMs = 20000;

    public LikeRequest(ProfileInterface profile, LikeType likeType) {
        this.profile = profile;
        this.likeType = likeType;
        attempts = 0;
    }

    public void incrementAttempts() {
        ++attempts;
    }

    public ProfileInterface getProfile() {
        return profile;
    }

    public String getProfileId() {
        return this.profile != null ? profile.getProfileId() : null;
    }

    public boolean isLike() {
        return likeType == LikeType.LIKE;
    }

    public boolean hasExceededAttempts() {
        // attempts rises after each started call, so the fifth call makes this true and
        // onCallFinished stops retrying.
        return this.attempts >= 5;
    }

    public synchronized void send() {
        boolean isConnected = NetworkMonitor.getInstance().isConnected();

        if (state == RequestState.SENDING) {
            return;
        } else if (state == RequestState.WAITING) {
            if (connectionStatus != null) {
                if (connectionStatus == ConnectionStatus.LACK_OF_CONNECTION && isConnected)
                    cancelRetry();
                else
                    return;

            } else
                return;
        } else if (!isConnected) {
            // Offline with no retry pending: the call is deferred 20 s instead of being started
            // now.
            scheduleRetry();
            return;
        }

        markSending();

        if (isLike())
            call = ApiManager.rateProfile(this, RateType.LIKE);
        else
            call = ApiManager.rateProfile(this, RateType.NO_LIKE);

        // Counted only after a call starts, so a send that returned early above uses up no
        // attempt.
        incrementAttempts();
    }

    public synchronized void markSending() {
        setState(RequestState.SENDING);
    }

    public synchronized void markIdle() {
        setState(RequestState.IDLE);
    }

    public synchronized void markWaiting() {
        setState(RequestState.WAITING);
        if (NetworkMonitor.getInstance().isConnected())
            connectionStatus = ConnectionStatus.UNKNOWN;
        else
            connectionStatus = ConnectionStatus.LACK_OF_CONNECTION;
    }

    private void setState(RequestState state) {
        this.state = state;
    }

    public synchronized void onCallFinished() {
        call = null;
        if (hasExceededAttempts()) {
            SessionManager.getInstance().getRateQueue().release(this);
        } else {
            scheduleRetry();
        }
    }

    /**
     * The null handler check keeps at most one retry pending; markWaiting records connectivity so
     * send can tell an offline wait apart.
     */
    private synchronized void scheduleRetry() {
        if (handler == null) {
            markWaiting();
            handler = new Handler();
            handler.postDelayed(retryRunnable, timeoutMs);
        }
    }

    public synchronized void cancelRetry() {
        if (call != null) {
            call.cancel();
            call = null;
        }

        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
            handler = null;
        }

        // Only a WAITING request drops to IDLE; a SENDING one keeps its state.
        if (state == RequestState.WAITING)
            markIdle();

        connectionStatus = null;
    }

    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Resetting to IDLE and clearing handler first lets send pass its WAITING guard and
            // lets a new retry be scheduled.
            cancelRetry();
            send();
        }
    };
}
