/*
 * Wraps one User so it can travel as a single payload, read via getUser.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.models.User;

public class UserPayload {
    private User user;

    public UserPayload(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
