/*
 * Sends a date request for a profile through ApiManager. It skips null profiles and the current
 * user's own profile, and first tells its WinkView, if one is still set, to show loading. The
 * owner clears the listener on destroy.
 */
package com.velrevio.velrevio.swipecards.wink;

import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.session.SessionManager;

public class WinkSender {

    private WinkView listener;

    public WinkSender(WinkView listener) {
        this.listener = listener;
    }

    public void clearListener(){
        listener = null;
    }

    public void sendWink(String message, ProfileInterface profile){
        if (profile != null && !SessionManager.getInstance().isCurrentUser(profile.getProfileId())){
            if (listener != null) {
                listener.showLoading();
            }
            ApiManager.requestDate(profile, message);
        }
    }

}
