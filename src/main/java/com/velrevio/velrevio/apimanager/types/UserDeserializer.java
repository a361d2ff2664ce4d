/*
 * Parses a User with an @Expose-only Gson, runs setupWinkWaitUntil on it, and, when the session
 * already holds a user, passes the new instance to that session user's
 * updateLocalDataOnNewUserInstanceReceived. Every user read through this class reaches that call,
 * not only the logged-in one.
 */
package com.velrevio.velrevio.apimanager.types;

import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UserDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeUser(json, typeOfT, context);
    }

    public User deserializeUser(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        User user = gson.fromJson(json, User.class);
        User currentUser = SessionManager.getInstance().getUser();
        user.setupWinkWaitUntil();
        // With no session user, the parsed user is returned after setup alone and no session data
        // changes.
        if(currentUser != null) {
            currentUser.updateLocalDataOnNewUserInstanceReceived(user);
        }
        return user;
    }
}
