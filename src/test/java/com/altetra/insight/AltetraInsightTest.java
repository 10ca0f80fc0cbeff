/*
 * Exercises the analytics SDK through a tracker named "insight-test" against a collector server
 * that records each event as a map. The tests cover how active time is attached to the following
 * event, how a failed send is stored and resent, how the OFFLINE dispatch mode and a WIFI network
 * restriction hold events back, and which ids and events are refused. Each test queues work on the
 * SDK's executor, then calls awaitExecutor before reading what the server collected or what the
 * events table still holds, so that the assertions see finished sends.
 */
package com.altetra.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.altetra.insight.policy.DispatchMode;
import com.altetra.insight.policy.NetworkRestriction;
import com.google.common.collect.ImmutableMap;

import dk.tv2.mad.TestApp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AltetraInsightTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Tracker tracker;

    @Before
    public void initialise() {
        AltetraInsight.init(context);
        tracker = AltetraInsight.newTracker("insight-test");
    }

    private static Map<String, String> pageView(String location) {
        return new PageViewEventBuilder().setLocation(location).build();
    }

    /** Waits for the SDK's executor to run what was queued, and what that queued in turn. */
    private static void awaitExecutor() throws Exception {
        // Both fields are private. instance is read with a null target, so it is static, and
        // executor is read from the object that instance holds.
        Field field = AltetraInsight.class.getDeclaredField("instance");
        field.setAccessible(true);
        Field executorField = AltetraInsight.class.getDeclaredField("executor");
        executorField.setAccessible(true);
        ExecutorService executor = (ExecutorService) executorField.get(field.get(null));
        // Two empty tasks, each with a blocking get: if the executor runs tasks in submission
        // order, the first returns after the work already queued and the second after whatever
        // that work queued.
        executor.submit(() -> { }).get();
        executor.submit(() -> { }).get();
    }

    private static Map<String, String> collected(String location) {
        // Returns the first collected event whose loc equals the location, or null when none
        // arrived, so callers can assert absence with assertNull.
        return TestApp.server.getCollectedEvents().stream().filter(event -> location.equals(event.get("loc"))).findFirst().orElse(null);
    }

    private long stored(String location) {
        return DatabaseUtils.queryNumEntries(new TrackingDatabase(context).getReadableDatabase(), "events", "event LIKE ?",
                new String[] { "%" + location.replace(":", "%3A").replace("/", "%2F") + "%" });
    }

    @Test
    public void activeTimeRidesOnTheNextEvent() throws Exception {
        // trackEvent returns the fields it built, so the first page view's rnd and ltm can be
        // compared with what the next event carries.
        Map<String, String> first = tracker.trackEvent("page", pageView("http://insight.example/active-1"));
        tracker.trackActiveTime("page", 7);
        tracker.trackEvent(pageView("http://insight.example/active-2"));
        awaitExecutor();

        // The second event carries the active time: arnd and altm echo the first event's rnd and
        // ltm, aatm is the 7 passed in, and sid is the tracker's name, while the first event
        // itself has no arnd.
        Map<String, String> next = collected("http://insight.example/active-2");
        assertEquals(first.get("rnd"), next.get("arnd"));
        assertEquals(first.get("ltm"), next.get("altm"));
        assertEquals("7", next.get("aatm"));
        assertEquals("insight-test", next.get("sid"));
        assertNull(collected("http://insight.example/active-1").get("arnd"));
    }

    @Test
    public void aRejectedEventStaysStoredAndGoesOutOnDispatch() throws Exception {
        // With the server stopped and the proxy port set to 1, the send fails, so the event must
        // still be in the events table.
        TestApp.server.stop();
        System.setProperty("http.proxyPort", "1");
        try {
            tracker.trackEvent(pageView("http://insight.example/rejected"));
            awaitExecutor();
            assertEquals(1, stored("http://insight.example/rejected"));
        } finally {
            // The finally block starts a new server even when an assertion fails, so later tests
            // still have a collector.
            TestApp.server = StubServer.startAsProxy();
        }

        // dispatch resends the stored event, and the zero count afterwards shows that a successful
        // send removes it from the table.
        AltetraInsight.dispatch();
        awaitExecutor();

        assertTrue(collected("http://insight.example/rejected") != null);
        assertEquals(0, stored("http://insight.example/rejected"));
    }

    @Test
    public void theWaitingModeHoldsEventsBackUntilTheTimer() throws Exception {
        // OFFLINE keeps the event from going out at once; idling the main looper for 300 seconds
        // lets the timer fire and send it.
        AltetraInsight.setDispatchMode(DispatchMode.OFFLINE);
        tracker.trackEvent(pageView("http://insight.example/offline"));
        awaitExecutor();
        assertNull(collected("http://insight.example/offline"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        awaitExecutor();
        assertTrue(collected("http://insight.example/offline") != null);

        // the timer arms itself again for the next period
        tracker.trackEvent(pageView("http://insight.example/offline-2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        awaitExecutor();
        assertTrue(collected("http://insight.example/offline-2") != null);
    }

    @Test
    public void aNetworkRestrictionHoldsEventsBackUntilDispatch() throws Exception {
        // The active network is mobile while the restriction asks for WIFI, so the event is held;
        // the explicit dispatch sends it anyway.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AltetraInsight.setNetworkRestriction(NetworkRestriction.WIFI);
        tracker.trackEvent(pageView("http://insight.example/restricted"));
        awaitExecutor();
        assertNull(collected("http://insight.example/restricted"));

        AltetraInsight.dispatch();
        awaitExecutor();
        assertTrue(collected("http://insight.example/restricted") != null);
    }

    @Test
    public void userIdsExternalIdsAndEventsFollowTheRules() {
        // A 9-character id and a 17-character id are refused, and a 16-character id with a dot and
        // an underscore is kept.
        assertThrows(IllegalArgumentException.class, () -> tracker.setUserId("too-short"));
        assertThrows(IllegalArgumentException.class, () -> tracker.setUserId("sixteen-chars-ok!"));
        tracker.setUserId("sixteen.chars_ok");
        assertEquals("sixteen.chars_ok", tracker.getUserId());

        // An 11-character type and a 41-character value are refused; an accepted pair shows up as
        // eit0 and eid0, and null clears them.
        assertThrows(IllegalArgumentException.class, () -> tracker.setExternalUserIds(ImmutableMap.of("elevenchars", "id")));
        assertThrows(IllegalArgumentException.class, () -> tracker.setExternalUserIds(ImmutableMap.of("type", "x".repeat(41))));
        tracker.setExternalUserIds(ImmutableMap.of("email", "a@example.com"));
        assertEquals("email", tracker.get("eit0"));
        assertEquals("a@example.com", tracker.get("eid0"));
        tracker.setExternalUserIds(null);
        assertNull(tracker.get("eit0"));

        // Events are checked too: a location that is not a URL, a map with only typ=pgv, and an
        // empty map are refused, and once the user id is null even a valid page view is refused.
        assertThrows(IllegalArgumentException.class, () -> new PageViewEventBuilder().setLocation("not a url"));
        assertThrows(IllegalArgumentException.class, () -> tracker.trackEvent(Collections.singletonMap("typ", "pgv")));
        assertThrows(IllegalArgumentException.class, () -> tracker.trackEvent(Collections.<String, String>emptyMap()));
        tracker.setUserId(null);
        assertThrows(IllegalArgumentException.class, () -> tracker.trackEvent(pageView("http://insight.example/no-user")));
    }
}
