package com.altetra.dmp;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class IdentityMap {

    /**
     * One {"type", "id"} object for each identity, keyed by its type.
     */
    static JSONArray toJson(Map<String, String> identities) throws JSONException {
        JSONArray json = new JSONArray();
        for (Map.Entry<String, String> identity : identities.entrySet()) {
            json.put(new JSONObject().put("type", identity.getKey()).put("id", identity.getValue()));
        }
        return json;
    }
}
