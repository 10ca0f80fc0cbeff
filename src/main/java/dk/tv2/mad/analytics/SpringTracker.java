/*
 * Wraps a SpringMobile client held in a static field, which getInstance creates once under
 * synchronization with a fixed site id and app name. Each track method builds a map with the
 * single key "ac" and commits it. The four lifecycle methods send fixed "spring.X" values, and
 * trackCustomAction sends the caller's action after checking it against a pattern. The static
 * track methods dereference springMobile, so getInstance must run before any of them; Analytics
 * guards this with its springTracker field.
 */
package dk.tv2.mad.analytics;

import android.content.Context;
import android.util.Log;

import de.ixravan.mobile.SpringMobile;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Wrapper class of Spring tracking framework
 */
public class SpringTracker {
	private final static String tag = SpringTracker.class.getSimpleName();
	/**
	 * Set together with springMobile, and only inside getInstance.
	 */
	private static SpringTracker instance = null;
	private static SpringMobile springMobile = null;

	private SpringTracker() {}

	/**
	 * Returns the shared tracker, creating the SpringMobile client on first use
	 */
	public static synchronized SpringTracker getInstance(Context context) {
		if (instance == null) {
			instance = new SpringTracker();
			springMobile = new SpringMobile("YOUR_SPRING_SITE_ID", "YOUR_SPRING_APP_NAME", context);
		}
		return instance;
	}

	/**
	 * Custom tracking action: STARTED
	 */
	public static void trackStarted() {
		springMobile.isDebug();

		Map<String, Object> customParams = new HashMap<String, Object>();
		customParams.put("ac", "spring.STARTED");
		springMobile.commit(customParams);
	}

	/**
	 * Custom tracking action: FOREGROUND
	 */
	public static void trackForeground() {
		springMobile.isDebug();

		Map<String, Object> customParams = new HashMap<String, Object>();
		customParams.put("ac", "spring.FOREGROUND");
		springMobile.commit(customParams);
	}

	/**
	 * Custom tracking action: BACKGROUND
	 */
	public static void trackBackground() {
		springMobile.isDebug();

		Map<String, Object> customParams = new HashMap<String, Object>();
		customParams.put("ac", "spring.BACKGROUND");
		springMobile.commit(customParams);
	}

	/**
	 * Custom tracking action: CLOSED
	 */
	public static void trackClosed() {
		springMobile.isDebug();

		Map<String, Object> customParams = new HashMap<String, Object>();
		customParams.put("ac", "spring.CLOSED");
		springMobile.commit(customParams);
	}

	/**
	 * Custom tracking action event
	 */
	public static boolean trackCustomAction(String action) {
		// True only when the action passed the pattern and was committed.
		boolean result = false;
		// Pattern.matches requires the whole string to match. "FRONTPAGE_SHOW_SEARCHPAGE" passes,
		// "show page" fails on the space, and an empty string fails because of the +.
		if (Pattern.matches("([A-Za-z0-9.,_-]+)", action)) {
			if (springMobile.isDebug()) {
				String.format("Gallup custom action: %s", action);
			}

			Map<String, Object> customParams = new HashMap<String, Object>();
			customParams.put("ac", action);
			springMobile.commit(customParams);

			result = true;
		} else {
			Log.e(tag, String.format("Invalid TNS Gallup tracking action: %s", action));
		}
		return result;
	}
}
