/*
 * Parses an InvitationSharingDataResponse with a Gson that reads only @Expose fields, then calls
 * setupWaitUntil on the result so the caller always gets an object that has been through that
 * step.
 */
package com.velrevio.velrevio.apimanager.types;

import com.velrevio.velrevio.apimanager.responsesmodels.InvitationSharingDataResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class InvitationSharingDataResponseDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeInvitationSharingDataResponse(json, typeOfT, context);
    }

    public InvitationSharingDataResponse deserializeInvitationSharingDataResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A fresh Gson without this adapter is used, so parsing the same type here does not loop
        // back into this deserializer.
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        InvitationSharingDataResponse invitationSharingDataResponse = gson.fromJson(json, InvitationSharingDataResponse.class);
        invitationSharingDataResponse.setupWaitUntil();
        return invitationSharingDataResponse;
    }
}
