/*
 * Routes app analytics to Flurry and to the Spring tracker. start must run first: it initialises
 * Flurry and stores the SpringTracker instance, and until then lifecycle states are ignored and
 * custom actions skip Spring, though trackEvent still calls Flurry. onAppStateChanged maps four
 * state strings to Spring lifecycle calls, while trackEvent forwards a fixed set of navigation
 * event names to Spring and logs every event to Flurry.
 */
package dk.tv2.mad.analytics;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class Analytics {

	private final static String tag = Analytics.class.getSimpleName();

	private static SpringTracker springTracker;

	public static void start(Context context) {
		FlurryAgent.setCaptureUncaughtExceptions(false);
		FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");

		springTracker = SpringTracker.getInstance(context);
	}



	public static void trackPageView() {
		FlurryAgent.onPageView();
	}

	/**
	 * Unknown states are only logged. With a tracker present, a null eventState throws
	 * NullPointerException from the string switch.
	 */
	public static void onAppStateChanged(String eventState) {
		if (springTracker != null) {
			switch (eventState) {
				case "state_started":
					SpringTracker.trackStarted();
					break;

				case "state_foreground":
					SpringTracker.trackForeground();
					break;

				case "state_background":
					SpringTracker.trackBackground();
					break;

				case "state_closed":
					SpringTracker.trackClosed();
					break;

				default:
					Log.e(tag, "Could not recognize event state");
					break;
			}
		}
	}

	public static void trackEvent(String eventName, Map<String, String> params) {
		switch (eventName) {
			case "FRONTPAGE_SHOW_SEARCHPAGE":
			case "FRONTPAGE_SHOW_FAVORITESPAGE":
			case "FRONTPAGE_SHOW_DETAILSPAGE":
			case "SEARCHSPAGE_SHOW_DETAILSPAGE":
			case "DETAILSPAGE_SHOW_INGREDIENTS":
			case "DETAILSPAGE_SHOW_PREPARATIONSTEPS":
			case "FAVORITESPAGE_SHOW_DETAILSPAGE":

				if (springTracker != null) {
					SpringTracker.trackCustomAction(eventName);
				}
				break;
		}

		// A null params map selects the Flurry overload that logs the event name alone.
		if (params != null) {
			FlurryAgent.logEvent(eventName, params);
		} else {
			FlurryAgent.logEvent(eventName);
		}
	}
}
