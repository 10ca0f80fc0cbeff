/*
 * Exercises the DMP client end to end and its parsing directly. Two tests call the public methods
 * against the endpoint and compare the parsed result. The third feeds parseResponse bodies with
 * missing fields. It then calls the client with a path that answers with an error, an empty
 * identity map and null site groups. It checks that each case throws the expected exception type.
 */
package com.altetra.dmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runs the test on the JVM with the Android classes, including org.json, available.
 */
@RunWith(RobolectricTestRunner.class)
public class AltetraDmpTest {

    private static final String ENDPOINT = "http://dmp.example/api";

    @Test
    public void segmentRequestSendsItsJsonAndReadsTheSegments() throws Exception {
        List<String> segments = AltetraDmp.getUserSegments(ENDPOINT, ImmutableMap.of("usi", "004f2a9c81d07b3e"),
                ImmutableList.of("YOUR_SITE_GROUP_ID", "OTHER_SITE_GROUP_ID"));

        // The segments are asserted in the order the reply lists them, with both site groups'
        // segments in one list.
        assertEquals("[seg-hverdag, seg-aftensmad, seg-other]", segments.toString());
    }

    @Test
    public void userRequestSendsItsJsonAndReadsTheProfile() throws Exception {
        // The recent flag is true and identityTypes is null. The reply still yields the identity
        // type "usi".
        User user = AltetraDmp.getUser(ENDPOINT, "004f2a9c81d07b3e", "usi", ImmutableList.of("food"), true, null);

        assertEquals("004f2a9c81d07b3e", user.id);
        assertEquals("usi", user.type);
        assertEquals("[usi]", user.identityTypes.toString());
        assertEquals("mad", user.profiles.get(0).item);
        User.Group group = user.profiles.get(0).groups.get(0);
        assertEquals(1, user.profiles.get(0).groups.size());
        assertEquals("food", group.group);
        assertEquals(3, group.count);
        assertEquals(0.3, group.weight, 0);
    }

    @Test
    public void missingFieldsErrorStatusesAndEmptyArgumentsFail() throws Exception {
        UserSegmentRequest segmentRequest = new UserSegmentRequest(ENDPOINT, ImmutableMap.of("usi", "id"), ImmutableList.of("group"));
        assertThrows(JSONException.class, () -> segmentRequest.parseResponse("{}"));
        UserRequest userRequest = new UserRequest(ENDPOINT, "id", "usi", null, null, null);
        // A profile entry with groups but no item must fail parsing.
        assertThrows(JSONException.class, () -> userRequest.parseResponse("{\"id\":\"id\",\"type\":\"usi\",\"profile\":[{\"groups\":[]}]}"));
        // A reply without identity types parses to an empty list, not null.
        assertTrue(userRequest.parseResponse("{\"id\":\"id\",\"type\":\"usi\",\"profile\":[]}").identityTypes.isEmpty());

        // A non-2xx status, or a failed connection, surfaces as IOException from execute.
        assertThrows(IOException.class, () -> AltetraDmp.getUserSegments("http://dmp.example/nothing", ImmutableMap.of("usi", "id"), ImmutableList.of("group")));
        // An empty identity map and a null site-group list are both rejected before any request is
        // sent.
        assertThrows(IllegalArgumentException.class, () -> AltetraDmp.getUserSegments(ENDPOINT, Collections.<String, String>emptyMap(), ImmutableList.of("group")));
        assertThrows(IllegalArgumentException.class, () -> AltetraDmp.getUserSegments(ENDPOINT, ImmutableMap.of("usi", "id"), null));
    }
}
