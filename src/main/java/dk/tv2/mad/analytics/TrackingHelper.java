/*
 * Sends screen views and share actions to Adobe Mobile analytics, each with a map of context data
 * whose keys buildKey prefixes with "tv2mad.". trackScreen adds the screen name, the current time
 * and date, and a recipe flag. trackShare sends only the share flag. Each map is written to the
 * log, one line per entry, before it is sent.
 */
package dk.tv2.mad.analytics;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrackingHelper {
	private static final String tag = TrackingHelper.class.getSimpleName();

	/**
	 * Keys are built once at class load. For example, buildKey("time") yields "tv2mad.time".
	 */
	private final static String screenNameKey = buildKey("screen.screenName");
	private final static String timeKey = buildKey("time");
	private final static String dateKey = buildKey("date");
	private final static String recipeViewKey = buildKey("recipeView");
	private final static String shareKey = buildKey("action.socialShare");

	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

	public static void trackScreen(String component, boolean isRecipe) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// One Date instance is used so that the time and date values describe the same instant.
		Date currentDate = new Date();
		params.put(screenNameKey, component);
		params.put(timeKey, timeFormat.format(currentDate));
		params.put(dateKey, dateFormat.format(currentDate));

		// For non-recipe screens the key is left out rather than set to "0".
		if(isRecipe) {
			params.put(recipeViewKey, "1");
		}

		logParams(params);
		com.adobe.mobile.Analytics.trackState(component, params);
	}

	public static void trackShare() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(shareKey, "1");

		logParams(params);
		com.adobe.mobile.Analytics.trackAction("Share", params);
	}

	private static String buildKey(String key) {
		return String.format(Locale.ENGLISH, "%s.%s", "tv2mad", key);
	}

	private static void logParams(Map<String, Object> params) {
		for(Map.Entry<String, Object> entry : params.entrySet()) {
			Log.i(tag, String.format("%s: %s", entry.getKey(), entry.getValue().toString()));
		}
	}
}
