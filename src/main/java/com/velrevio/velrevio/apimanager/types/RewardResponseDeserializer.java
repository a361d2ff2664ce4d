/*
 * Parses an AskForRewardResponse with an @Expose-only Gson, then calls its setupWaitUntil method
 * before returning it, so every response read through this class has had that step applied.
 */
package com.velrevio.velrevio.apimanager.types;

import com.velrevio.velrevio.apimanager.responsesmodels.AskForRewardResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class RewardResponseDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeRewardResponse(json, typeOfT, context);
    }

    public AskForRewardResponse deserializeRewardResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        AskForRewardResponse askForRewardResponse = gson.fromJson(json, AskForRewardResponse.class);
        // Called after parsing so the setup sees the values that Gson has just filled in.
        askForRewardResponse.setupWaitUntil();
        return askForRewardResponse;
    }
}
