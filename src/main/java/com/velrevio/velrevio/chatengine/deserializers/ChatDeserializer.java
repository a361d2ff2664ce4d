/*
 * Turns a JSON element into a Chat using a Gson that reads only @Expose-annotated fields, then
 * sets each parsed participant's thumbnail and links it to that chat; the generic entry point
 * delegates to the typed method.
 */
package com.velrevio.velrevio.chatengine.deserializers;

import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ChatDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeChat(json, typeOfT, context);
    }

    /**
     * A fresh Gson is built on each call, so no registered custom adapters, including this one,
     * are applied.
     */
    public Chat deserializeChat(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // Deserialize chat object
        Chat chat = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create().fromJson(json, Chat.class);

        // Sets thumbnail and parent chat on each participant
        for (ChatParticipant participant : chat.getParticipants()) {
            participant.setThumbnail();
            // Runs only after parsing finishes, since the finished Chat instance is needed as each
            // participant's parent.
            participant.setChat(chat);
        }

        return chat;
    }
}
