/*
 * Parses a RateResponse using a Gson that honours only @Expose fields, then calls
 * setupWinkWaitUntil on it so the caller receives the object after that step.
 */
package com.velrevio.velrevio.apimanager.types;

import com.velrevio.velrevio.apimanager.responsesmodels.RateResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class RateResponseDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeRateResponse(json, typeOfT, context);
    }

    public RateResponse deserializeRateResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A new Gson is built because delegating to context for RateResponse would reach this
        // deserializer again if it is registered for that type.
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        RateResponse rateResponse = gson.fromJson(json, RateResponse.class);
        rateResponse.setupWinkWaitUntil();
        return rateResponse;
    }
}
