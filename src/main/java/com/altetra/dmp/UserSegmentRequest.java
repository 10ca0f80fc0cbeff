/*
 * Requests the segments of a user, known by one or more identities, within the given site groups,
 * and returns the segment ids from the reply. The constructor passes identities and siteGroupIds
 * to Preconditions, which rejects them if null or empty, and stores them only after that.
 * getRequestData serializes both, the identities map through IdentityMap.toJson. parseResponse
 * copies the strings of the segments array, in order, into a new list.
 */
package com.altetra.dmp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserSegmentRequest extends HttpRequest<List<String>> {

    final Map<String, String> identities;
    final List<String> siteGroupIds;

    public UserSegmentRequest(String apiEndpoint, Map<String, String> identities, List<String> siteGroupIds) {
        super("/profile/user/segment", apiEndpoint);

        Preconditions.checkNotEmpty(identities, "identities must not be null or empty!");
        Preconditions.checkNotEmpty(siteGroupIds, "siteGroupIds must not be null or empty!");

        this.identities = identities;
        this.siteGroupIds = siteGroupIds;
    }

    @Override
    String getRequestData() throws JSONException {
        JSONObject requestJson = new JSONObject();
        requestJson.put("siteGroupIds", new JSONArray(siteGroupIds));
        if (identities != null) {
            requestJson.put("identities", IdentityMap.toJson(identities));
        }
        return requestJson.toString();
    }

    @Override
    List<String> parseResponse(String body) throws JSONException {
        final List<String> result = new ArrayList<>();
        JSONObject responseJson = new JSONObject(body);
        // A reply without a segments array makes getJSONArray throw JSONException.
        JSONArray segmentsJson = responseJson.getJSONArray("segments");
        for (int i = 0, segmentsJsonLength = segmentsJson.length(); i < segmentsJsonLength; i++) {
            result.add(segmentsJson.getString(i));
        }
        return result;
    }
}
