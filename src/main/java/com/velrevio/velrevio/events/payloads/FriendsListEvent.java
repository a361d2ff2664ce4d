/*
 * A coded event carrying a list of Friend objects; the final reference is returned as given, so
 * any change to the list is seen by every holder.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.events.TaggedEvent;
import com.velrevio.velrevio.models.Friend;

import java.util.List;

public class FriendsListEvent extends TaggedEvent {
    final List<Friend> friends;

    public FriendsListEvent(int code, List<Friend> friends) {
        super(code);
        this.friends = friends;
    }

    public List<Friend> getFriends() {
        return friends;
    }
}
