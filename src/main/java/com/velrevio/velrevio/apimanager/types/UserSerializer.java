/*
 * Builds the JSON body for a User in fixed steps: serialize @Expose fields, optionally keep only
 * listed fields plus platform and referrer campaign data, add extra properties, drop lat and lon
 * when they hold -1, then add locale and app_version. Each later step can overwrite keys written
 * by an earlier one.
 */
package com.velrevio.velrevio.apimanager.types;

import com.velrevio.velrevio.analytics.campaign.CampaignData;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.ui.DistanceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserSerializer implements JsonSerializer {

    private String[] includedFields = null;
    /**
     * Extra key/value pairs written after filtering; the same map object given to the constructor
     * is emptied while it is written.
     */
    private HashMap<String, String> extraProperties = null;


    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeUser((User) src, typeOfSrc, context);
    }

    public UserSerializer(HashMap<String, String> extraProperties, String... fields){
        this.extraProperties = extraProperties;
        this.includedFields = fields;
    }

    public UserSerializer(String... fields){
        this.extraProperties = null;
        this.includedFields = fields;
    }

    public JsonElement serializeUser(User user, Type typeOfT, JsonSerializationContext context) {
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        // Round-trips through a string to get a mutable JsonObject of the user.
        JsonObject element = (JsonObject) new JsonParser().parse(gson.toJson(user));

        if(includedFields != null){
            //We add the platform field and force it to be android (android serializer, of course ;) )
            if(Arrays.asList(includedFields).contains("platform")){
                // Set before filtering so the copy loop below picks it up; any serialized platform
                // value is replaced.
                element.getAsJsonObject().addProperty("platform", "android");
            }

            // Listed fields that the user JSON lacks are skipped, except "referrer", which is
            // built from stored campaign data.
            JsonObject filteredElement = new JsonObject();
            for(String field : includedFields){

                if(element.getAsJsonObject().has(field)) {
                    filteredElement.add(field, element.getAsJsonObject().get(field));
                } else if("referrer".equals(field)){
                    CampaignData campaignData = AppPreferences.getReferrerData();
                    if(campaignData != null) {
                        if (campaignData.hasCampaign()) {
                            filteredElement.addProperty("campaign", campaignData.getCampaign());
                        }
                        if (campaignData.hasSource()) {
                            filteredElement.addProperty("advertiser", campaignData.getSource());
                        }
                        if (campaignData.hasMedium()) {
                            filteredElement.addProperty("utm_medium", campaignData.getMedium());
                        }
                        if (campaignData.hasTerm()) {
                            filteredElement.addProperty("utm_term", campaignData.getTerm());
                        }
                        if (campaignData.hasContent()) {
                            filteredElement.addProperty("utm_content", campaignData.getContent());
                        }
                    }

                    //If campaign data not found, then we add organic
                    if(!filteredElement.has("advertiser")) {
                        // Also applies when campaign data exists but has no source.
                        filteredElement.addProperty("advertiser", "Organic");
                    }
                }
            }

            element = filteredElement;
        }

        // Added after filtering, so these keys are sent even when not listed and replace
        // same-named fields.
        if(extraProperties != null){
            Iterator<Map.Entry<String, String>> it = extraProperties.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String, String> entry = it.next();
                element.getAsJsonObject().addProperty(entry.getKey(), entry.getValue());
                // Removing each entry means a serializer reused for a second user sends no extra
                // properties.
                it.remove();
            }
        }

        //We have to send lat and lon ONLY if they are != -1
        if(element.getAsJsonObject().has("lat")) {
            // Only exactly -1.0 is dropped; any other value, such as 0, is still sent.
            if (element.getAsJsonObject().get("lat").getAsDouble() == -1) {
                element.getAsJsonObject().remove("lat");
            }
        }
        if(element.getAsJsonObject().has("lon")) {
            if (element.getAsJsonObject().get("lon").getAsDouble() == -1) {
                element.getAsJsonObject().remove("lon");
            }
        }

        //We add the locale and the version parameter always
        element.getAsJsonObject().addProperty("locale", DistanceUtils.getLocaleCode());
        // Added last, so these two keys overwrite any field or extra property with the same name.
        element.getAsJsonObject().addProperty("app_version", VelrevioUtils.getAppVersionName());

        return element;
    }
}
