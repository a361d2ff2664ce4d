/*
 * A coded event carrying a BaseFeedbackRequest.FeedbackAction; its constructor takes the action
 * first and the code second, unlike AuthSourceEvent, ProfileEvent and FriendsListEvent, which take
 * the code first.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.apimanager.requestsmodels.BaseFeedbackRequest;
import com.velrevio.velrevio.events.TaggedEvent;

public class FeedbackEvent extends TaggedEvent {
    private BaseFeedbackRequest.FeedbackAction action;

    public FeedbackEvent(BaseFeedbackRequest.FeedbackAction action, int code) {
        super(code);
        this.action = action;
    }

    public BaseFeedbackRequest.FeedbackAction getAction() {
        return action;
    }
}
