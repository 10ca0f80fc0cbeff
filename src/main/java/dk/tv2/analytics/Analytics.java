package dk.tv2.analytics;

import android.content.Context;

import com.altetra.insight.AltetraInsight;
import com.altetra.insight.PageViewEventBuilder;
import com.altetra.insight.Tracker;

/**
 * Page views of the recipes' share URLs through the insight SDK, with one tracker for the site.
 */
public final class Analytics {

    private static Tracker tracker;

    /**
     * Initialises the SDK on the first call; later calls keep the tracker.
     */
    public static synchronized void start(Context context, String siteId) {
        if (tracker == null) {
            AltetraInsight.init(context);
            tracker = AltetraInsight.newTracker(siteId);
        }
    }

    public static void setShareUrl(Context context, String url) {
        tracker.trackEvent(new PageViewEventBuilder().setLocation(url).build());
    }
}
