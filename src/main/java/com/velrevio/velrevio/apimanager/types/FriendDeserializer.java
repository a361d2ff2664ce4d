/*
 * Turns a JSON element into a Friend with a fresh Gson that reads only @Expose fields, then marks
 * the friend as seen exactly when it is not new.
 */
package com.velrevio.velrevio.apimanager.types;

import com.velrevio.velrevio.models.Friend;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class FriendDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeFriend(json, typeOfT, context);
    }

    public Friend deserializeFriend(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A separate Gson is built because calling context.deserialize for Friend would come back
        // into this deserializer if it is registered for Friend.
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        Friend friend = gson.fromJson(json, Friend.class);
        // Seen is the inverse of new: a friend parsed with isNew true starts unseen.
        friend.setIsSeen(!friend.isNew());
        return friend;
    }
}
