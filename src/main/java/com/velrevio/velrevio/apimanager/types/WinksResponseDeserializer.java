/*
 * Parses a WinksResponse after deleting from the "results" array each entry whose user_id is
 * already in the session's rate queue. The input JSON is changed in place before Gson reads it, so
 * the parsed list never holds those entries, and the wink count is lowered by the number removed.
 */
package com.velrevio.velrevio.apimanager.types;

import com.velrevio.velrevio.apimanager.responsesmodels.WinksResponse;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Iterator;

public class WinksResponseDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeWinksResponse(json, typeOfT, context);
    }

    public WinksResponse deserializeWinksResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        JsonArray usersJson = ((JsonObject) json).getAsJsonArray("results");
        int removedFromWinkQueue = 0;
        int count = 0;

        if(json.getAsJsonObject().has("count")){
            // Without a count key the count stays 0, so removals would make numWinks negative,
            // e.g. 0 minus 2 gives -2.
            count = json.getAsJsonObject().get("count").getAsInt();
        }

        Iterator<JsonElement> iterator = usersJson.iterator();
        while(iterator.hasNext()) {
            JsonElement userObject = iterator.next();

            JsonObject userJsonObject = userObject.getAsJsonObject();

            if(userJsonObject.has("user_id")) {
                String userId = userJsonObject.get("user_id").getAsString();

                if(!StringUtils.isEmpty(userId)) {
                    // Entries with no user_id, or an empty one, are kept.
                    if(SessionManager.getInstance().getRateQueue().containsProfile(userId)) {
                        //If we remove the user then we don't process it
                        iterator.remove();
                        // Removal through the iterator edits the JsonArray inside json, which is
                        // what Gson parses below.
                        removedFromWinkQueue++;
                    }
                }
            }
        }

        //Deserialize
        WinksResponse winksResponse =  gson.fromJson(json, WinksResponse.class);
        // numWinks is set only after removals, e.g. count 10 with two queued users gives 8;
        // otherwise the parsed value stays.
        if(removedFromWinkQueue > 0) {
            winksResponse.setNumWinks(count - removedFromWinkQueue);
        }

        return winksResponse;
    }
}
