/*
 * Builds the JSON body for a user profile lookup and turns the JSON reply into a User.
 * getRequestData always writes id and type. It adds groups, recent and identityTypes only when
 * they are non-null, so an unset option is left out instead of being sent as null. parseResponse
 * reads id, type and a required profile array, in which each entry carries its group list and an
 * item, then an optional identityTypes array. Any missing required key makes the org.json getters
 * throw JSONException.
 */
package com.altetra.dmp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserRequest extends HttpRequest<User> {

    private String id;
    private String type;
    /**
     * Boxed so that null can mean the flag is not sent at all.
     */
    private Boolean recent;
    private List<String> groups;
    private List<String> identityTypes;

    public UserRequest(String apiEndpoint, String id, String type, List<String> groups, Boolean recent, List<String> identityTypes) {
        super("/profile/user", apiEndpoint);

        this.id = id;
        this.type = type;
        this.groups = groups;
        this.recent = recent;
        this.identityTypes = identityTypes;
    }

    String getRequestData() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("type", type);
        if (groups != null) {
            json.put("groups", new JSONArray(groups));
        }
        if (recent != null) {
            json.put("recent", recent.booleanValue());
        }
        if (identityTypes != null) {
            json.put("identityTypes", new JSONArray(identityTypes));
        }
        return json.toString();
    }

    User parseResponse(String body) throws JSONException {
        List<User.Profile> profiles = new ArrayList<>();
        // Starts empty, so a reply without identityTypes gives the User an empty list, not null.
        List<String> identityTypes = new ArrayList<>();
        JSONObject json = new JSONObject(body);

        String id = json.getString("id");
        String type = json.getString("type");

        JSONArray profilesJson = json.getJSONArray("profile");
        for (int i = 0, profilesJsonLength = profilesJson.length(); i < profilesJsonLength; i++) {
            JSONObject profileJson = profilesJson.getJSONObject(i);
            List<User.Group> userGroups = new ArrayList<>();

            JSONArray groupsJson = profileJson.getJSONArray("groups");
            // Each group entry needs count, group and weight; for example
            // {"count":3,"group":"g","weight":0.5} becomes Group(3, "g", 0.5).
            for (int j = 0, groupsJsonLength = groupsJson.length(); j < groupsJsonLength; j++) {
                JSONObject groupJson = groupsJson.getJSONObject(j);
                int count = groupJson.getInt("count");
                String group = groupJson.getString("group");
                double weight = groupJson.getDouble("weight");
                userGroups.add(new User.Group(count, group, weight));
            }

            // The item is read after the groups, but both keys are required for every profile
            // entry.
            String item = profileJson.getString("item");
            profiles.add(new User.Profile(userGroups, item));
        }

        // identityTypes is optional in the reply, while id, type and profile are not.
        if (json.has("identityTypes")) {
            JSONArray identityTypesJson = json.getJSONArray("identityTypes");
            for (int i = 0, identityTypesJsonLength = identityTypesJson.length(); i < identityTypesJsonLength; i++) {
                identityTypes.add(identityTypesJson.getString(i));
            }
        }

        return new User(id, type, profiles, identityTypes);
    }
}
