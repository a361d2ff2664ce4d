/*
 * Throttles like and pass requests for profiles to at most six sent at once, parking the rest in a
 * first-in first-out pending list. like and pass refuse a profile already active or pending,
 * enqueue sends immediately when a slot is free, and release frees a slot and sends the oldest
 * pending request. Every method that touches the lists is synchronized or called only from one
 * that is.
 */
package com.velrevio.velrevio.engines;

import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.NamePair;
import com.velrevio.velrevio.profiles.LikeRequest;
import com.velrevio.velrevio.profiles.LikeType;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileLikeQueue {
    private final int maxActive = 6;

    private List<LikeRequest> activeLikes = new ArrayList<>();
    private List<LikeRequest> pendingLikes = new ArrayList<>();

    private synchronized boolean enqueue(LikeRequest request) {
        if (request == null) {
            return false;
        }

        // Example: with 5 active, a request is sent and becomes the sixth; with 6 active it waits
        // in pendingLikes. The return value gates the bus event in like and pass.
        return this.activeLikes.size() < this.maxActive ? activate(request) : this.pendingLikes.add(request);
    }

    public synchronized boolean release(LikeRequest request) {
        boolean released = false;
        if (request != null) {
            // Each released request is recorded in the session's pending likes, whether or not it
            // was still active.
            SessionManager.getInstance().getPendingLikes().add(request);

            released = this.activeLikes.remove(request);

            // Example: 6 active and 2 pending; releasing one leaves 5 active, then the first
            // pending one is sent, giving 6 active and 1 pending.
            if (this.pendingLikes.size() > 0 && this.activeLikes.size() < this.maxActive) {
                activate(this.pendingLikes.remove(0));
            }
        }
        return released;
    }

    private boolean activate(LikeRequest request) {
        request.send();
        return this.activeLikes.add(request);
    }

    public synchronized void releaseAll() {
        // Only active requests have retries cancelled; pending ones were never sent and are just
        // dropped.
        for (LikeRequest request : this.activeLikes) {
            request.cancelRetry();
        }
        this.activeLikes.clear();
        this.pendingLikes.clear();
    }

    public synchronized void like(ProfileInterface profile) {
        if (!hasProfile(profile)) {
            if (enqueue(new LikeRequest(profile, LikeType.LIKE))) {
                BusProvider.getBus().post(new NamePair(profile.getProfileId(), "flirt"));
            }
        }
    }

    public synchronized void pass(ProfileInterface profile) {
        if (!hasProfile(profile)) {
            if (enqueue(new LikeRequest(profile, LikeType.NO_LIKE))) {
                BusProvider.getBus().post(new NamePair(profile.getProfileId(), "pass"));
            }
        }
    }

    private synchronized boolean hasProfile(ProfileInterface profile) {
        if (profile == null) {
            return false;
        } else {
            return containsProfile(profile.getProfileId());
        }
    }

    public synchronized boolean containsProfile(String profileId) {
        if (!StringUtils.isEmpty(profileId)) {
            for (LikeRequest request : this.activeLikes) {
                if (profileId.equals(request.getProfileId())) {
                    return true;
                }
            }

            for (LikeRequest request : this.pendingLikes) {
                if (profileId.equals(request.getProfileId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void startAll() {
        for (LikeRequest request : this.activeLikes) {
            request.send();
        }
    }
}
