package com.velrevio.velrevio.swipecards.cardstackviews;

import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;

class WinkRunnable implements Runnable {

    final CardStackFragment owner;

    WinkRunnable(CardStackFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        // The wait is over: the wink button is offered again once the user can send one.
        User user = SessionManager.getInstance().getUser();
        if (owner.details != null && user != null && user.canSendWink()) {
            owner.details.setDateRequestSelected();
        }
    }
}
