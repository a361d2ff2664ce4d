/*
 * Parses a GetProfilesResponse with an @Expose-only Gson and then runs its setupWaitUntil step
 * before handing the object back to the caller.
 */
package com.velrevio.velrevio.apimanager.types;

import com.velrevio.velrevio.apimanager.responsesmodels.GetProfilesResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GetProfilesResponseDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeProfilesResponse(json, typeOfT, context);
    }

    public GetProfilesResponse deserializeProfilesResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        GetProfilesResponse getProfilesResponse = gson.fromJson(json, GetProfilesResponse.class);
        // Runs after Gson has filled the fields, so the setup works on the parsed values, and
        // every response read through this class has gone through it.
        getProfilesResponse.setupWaitUntil();
        return getProfilesResponse;
    }
}
