// Stand-in for the Facebook SDK's GraphResponse.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    /**
     * Always null, unlike failed SDK requests.
     */
    public FacebookRequestError getError() {
        return null;
    }

    public JSONObject getJSONObject() {
        return object;
    }
}
