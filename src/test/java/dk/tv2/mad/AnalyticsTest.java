/*
 * Drives the app through the Host rule and checks, through Robolectric's captured log messages,
 * what the analytics, screen-tracking and ad libraries were told. That covers lifecycle states and
 * events, page views at the collector server, and the segment targeting on ad requests.
 */
package dk.tv2.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import dk.tv2.segments.SegmentStore;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Rule
    public final Host host = new Host();

    private static List<String> logs(String tag) {
        // Returns only the message texts logged under the tag, in logging order.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static List<String> springActions() {
        // Keeps what lies between "{ac=" and the last "}", e.g. a message ending in
        // {ac=spring.STARTED} yields spring.STARTED.
        return logs("SpringMobile").stream().map(msg -> msg.replaceAll(".*\\{ac=(.*)\\}", "$1")).collect(Collectors.toList());
    }

    @Test
    public void appStatesEventsAndScreensReachTheTrackers() {
        MainActivity main = FrontPageTest.startApp(host);
        // Touches 50 pixels into the top card and lets go at the same point, a tap that opens that
        // recipe's details.
        float y = main.mStackView.visibleViews.peek().getY() + 50;
        main.mStackView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
        main.mStackView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, y, 0));
        host.step();
        host.runUntil("the recipe", () -> ((RecipeDetailsActivity) host.current()).recipeTitle != null);
        String title = ((RecipeDetailsActivity) host.current()).recipeTitle;
        // The two backs close the details screen and then the front page, after which the expected
        // actions end with BACKGROUND and CLOSED.
        host.pressBack();
        host.pressBack();

        assertEquals("[spring.STARTED, spring.FOREGROUND, FRONTPAGE_SHOW_DETAILSPAGE, spring.BACKGROUND, spring.CLOSED]", springActions().toString());
        // The init and logEvent lines carry the literal strings the app passes, with the recipe
        // title read from the details screen.
        assertTrue(logs("FlurryAgent").contains("init YOUR_FLURRY_API_KEY"));
        assertTrue(logs("FlurryAgent").contains("logEvent FRONTPAGE_SHOW_DETAILSPAGE {RECIPE_TITLE=" + title + "}"));
        assertTrue(logs("FlurryAgent").contains("logEvent DETAILSPAGE_GO_BACK {RECIPE_TITLE=" + title + "}"));
        // a page view for each screen shown: update, front page, details, the front page again
        assertEquals(4, logs("FlurryAgent").stream().filter("onPageView"::equals).count());
        // the Adobe screens: the front page twice, the recipe once
        assertEquals(2, logs("TrackingHelper").stream().filter("tv2mad.screen.screenName: Forside"::equals).count());
        assertTrue(logs("TrackingHelper").contains("tv2mad.screen.screenName: " + title));
    }

    @Test
    public void aRecipesShareUrlIsAPageViewAtTheCollector() {
        FrontPageTest.startApp(host);
        host.launch(RecipeDetailsActivity.createIntent(host.current(), "6"));

        // The send happens in the background, so the test polls the collected events until the
        // recipe's share URL appears as loc.
        host.runUntil("the page view", () -> TestApp.server.getCollectedEvents().stream()
                .anyMatch(event -> "http://recipes.example/opskrift/6".equals(event.get("loc"))));
        Map<String, String> pageView = TestApp.server.getCollectedEvents().stream()
                .filter(event -> "http://recipes.example/opskrift/6".equals(event.get("loc"))).findFirst().get();
        assertEquals("pgv", pageView.get("typ"));
        assertEquals("YOUR_ANALYTICS_APP_ID", pageView.get("sid"));
        assertEquals("004f2a9c81d07b3e", pageView.get("usi"));
    }

    @Test
    public void adsCarryTheStoredSegmentsAndNoneWithout() {
        FrontPageTest.startApp(host);
        // Ads are checked only after segments have been stored, so the first two requests can
        // carry them.
        host.runUntil("the segments", () -> !SegmentStore.getSegments(RuntimeEnvironment.getApplication()).isEmpty());
        host.launch(RecipeDetailsActivity.createIntent(host.current(), "1"));
        // The details screen makes two ad requests, and both must carry the stored segments as
        // CxSegments.
        host.runUntil("the ads", () -> logs("PublisherAdView").stream().filter(msg -> msg.startsWith("loadAd")).count() == 2);
        assertTrue(logs("PublisherAdView").stream().filter(msg -> msg.startsWith("loadAd")).allMatch("loadAd CxSegments=seg-hverdag,seg-aftensmad;"::equals));

        // commit writes the cleared preferences at once, so the next screen finds no segments and
        // its two requests, the third and fourth, carry no targeting.
        RuntimeEnvironment.getApplication().getSharedPreferences("segments", 0).edit().clear().commit();
        host.launch(RecipeDetailsActivity.createIntent(host.current(), "2"));
        host.runUntil("the ads", () -> logs("PublisherAdView").stream().filter(msg -> msg.startsWith("loadAd")).count() == 4);
        List<String> requests = logs("PublisherAdView").stream().filter(msg -> msg.startsWith("loadAd")).collect(Collectors.toList());
        assertEquals("[loadAd , loadAd ]", requests.subList(2, 4).toString());
    }
}
