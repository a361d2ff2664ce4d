/*
 * Plain stand-in for the Facebook Android SDK (sign-in service not rebuilt): answer of a Graph
 * request: a JSON body or an error. It signs in the first account of facebook/graph.json and
 * answers Graph requests from that file.
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {
    private final GraphRequest request;
    private final JSONObject graphObject;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, JSONObject graphObject, FacebookRequestError error) {
        this.request = request;
        this.graphObject = graphObject;
        this.error = error;
    }

    public final GraphRequest getRequest() {
        return request;
    }

    public final FacebookRequestError getError() {
        return error;
    }

    public final JSONObject getJSONObject() {
        return graphObject;
    }

    /**
     * The "data" array of a list answer, or null.
     */
    public final JSONArray getJSONArray() {
        return graphObject != null ? graphObject.optJSONArray("data") : null;
    }
}
