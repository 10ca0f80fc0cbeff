package com.altetra.dmp;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The profile and segment requests. Each call blocks until the reply is read, so call it off the
 * main thread.
 */
public final class AltetraDmp {

    public static User getUser(String apiEndpoint, String id, String type, List<String> groups, Boolean recent, List<String> identityTypes)
            throws IOException, JSONException {
        return new UserRequest(apiEndpoint, id, type, groups, recent, identityTypes).execute();
    }

    public static List<String> getUserSegments(String apiEndpoint, Map<String, String> identities, List<String> siteGroupIds)
            throws IOException, JSONException {
        return new UserSegmentRequest(apiEndpoint, identities, siteGroupIds).execute();
    }
}
