package com.altetra.insight;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.altetra.insight.policy.DispatchMode;
import com.altetra.insight.policy.NetworkRestriction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Static facade over one shared instance. Every public entry point except init and
 * getDefaultUserId throws IllegalStateException until init has been called.
 */
public class AltetraInsight {

    private static final String TAG = AltetraInsight.class.getSimpleName();

    private static final String SDK_USER_AGENT = "cx-sdk-insight/" + BuildConfig.VERSION_NAME;

    private static final int DEFAULT_DISPATCH_PERIOD = 300; // In seconds.

    /**
     * AltetraInsight's singleton instance.
     */
    private static AltetraInsight instance;

    /**
     * The application's context.
     * Passed to newly created trackers.
     */
    private final Context context;

    /**
     * The database used to store tracking events.
     */
    private final TrackingDatabase database;

    /**
     * A network assistant that can help deciding whether the device's network connection satisfies
     * the current NetworkRestriction.
     */
    private final NetworkAssistant network;

    /**
     * The executor service that will run all my tasks.
     * Any long-running task performed by the SDK must be run inside the executor service.
     * SDK clients are not allowed to run any task inside this executor service.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * The runnable responsible for asking the dispatcher to send all the saved events.
     */
    private final DispatchTask dispatchTask = new DispatchTask();

    /**
     * The handler responsible for scheduling the dispatcher task periodically.
     */
    private final Handler dispatchHandler = new Handler();

    /**
     * Indicates the period at which the accumulated events will be automatically dispatched.
     * The value is in seconds.
     */
    private int dispatchPeriod = DEFAULT_DISPATCH_PERIOD;

    /**
     * Indicates when events will actually be sent.
     */
    private DispatchMode dispatchMode = DispatchMode.ONLINE;

    /**
     * Indicates under what network conditions should dispatching events be allowed.
     */
    private NetworkRestriction networkRestriction = NetworkRestriction.NONE;

    /**
     * Used to emulate after-the-fact data presisting. The key is a user id and the value is
     * is map of parameters holding after-the-fact data to track.
     */
    private Map<String, Map<String, String>> afterTheFactEvents = new HashMap<>();

    /**
     * The user-agent to be used when tracking to let the server know the source of the traffic.
     */
    private String userAgent;

    /**
     * Builds a WebView to read the platform user-agent, so construction must happen on a thread
     * that may create views. The SDK tag is prepended, e.g. "cx-sdk-insight/2.0.2 Mozilla/5.0
     * ...".
     */
    private AltetraInsight(Context context) {
        this.context = context;
        this.userAgent = SDK_USER_AGENT + " " + new WebView(context).getSettings().getUserAgentString();
        this.database = new TrackingDatabase(context);
        this.network = new NetworkAssistant(context);
    }

    /**
     * Initializes the SDK with the given context.
     * Use the application's context in order to avoid problems with the garbage collector.
     *
     * @param context the application's context
     */
    public static void init(Context context) {
        // Calling init again replaces the instance, along with its executor, database and pending
        // after-the-fact data. The replaced instance's timer is stopped.
        if (instance != null) {
            instance.dispatchHandler.removeCallbacks(instance.dispatchTask);
        }
        instance = new AltetraInsight(context.getApplicationContext());
        instance.scheduleDispatch();
    }

    /**
     * Creates a new tracker with the given siteId.
     *
     * @param siteId the site id that will be used to report events
     * @return a new tracker with the given siteId
     */
    public static Tracker newTracker(String siteId) {
        throwIfUninitialized();

        if (TextUtils.isEmpty(siteId)) {
            throw new IllegalArgumentException("siteId must not be empty or null");
        }

        return new Tracker(instance.context, instance.database, instance.executor, siteId);
    }

    /**
     * This is called by the tracker to find after-the-fact events to replace another event
     * with the given user id.
     *
     * <b>Note</b>: This is implementation is based on the assumption that there is only one active
     * page view event at one time.
     *
     * @param userId the user id whose after-the-fact events will be replaced
     * @return an event containing after-the-fact parameters if at least one was tracked for the
     * specified userId, null otherwise
     */
    static Map<String, String> findAfterTheFactEvent(String userId) {
        // Reads and removes the entry, so each after-the-fact event is attached to at most one
        // later event. Returns null when none is stored.
        Map<String, String> event = instance.afterTheFactEvents.get(userId);
        instance.afterTheFactEvents.remove(userId);
        return event;
    }

    /**
     * This is called by the tracker to report an after-the-fact event.
     *
     * <b>Note</b>: This is implementation is based on the assumption that there is only one active
     * page view event at one time.
     *
     * @param userId the user which this after-the-fact event happened on
     * @param event  the after-the-fact event parameters
     */
    static void reportAfterTheFactEvent(String userId, Map<String, String> event) {
        // Any event not yet consumed for the same user is overwritten.
        instance.afterTheFactEvents.put(userId, event);
    }

    public static NetworkRestriction getNetworkRestriction() {
        throwIfUninitialized();
        return instance.networkRestriction;
    }

    public static DispatchMode getDispatchMode() {
        throwIfUninitialized();
        return instance.dispatchMode;
    }

    public static void setUserAgent(String userAgent) {
        throwIfUninitialized();
        instance.userAgent = userAgent;
    }

    public static void setNetworkRestriction(NetworkRestriction networkRestriction) {
        throwIfUninitialized();
        instance.networkRestriction = networkRestriction;
    }

    public static void setDispatchMode(DispatchMode dispatchMode) {
        throwIfUninitialized();
        instance.dispatchMode = dispatchMode;
    }

    /**
     * Re-arms the periodic timer right away so the new period applies to the next run.
     */
    private static void setDispatchPeriod(int dispatchPeriod) {
        throwIfUninitialized();
        instance.dispatchPeriod = dispatchPeriod;
        instance.scheduleDispatch();
    }

    /**
     * Sends all the tracked events immediately.
     */
    public static void dispatch() {
        throwIfUninitialized();
        try {
            // The dispatcher only queues the work on the single executor; the upload itself runs
            // off the calling thread.
            new Dispatcher(instance.database, instance.executor, instance.userAgent).report();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * Dispatch is skipped when the current network does not meet the restriction; events stay in
     * the database for a later attempt.
     */
    static void requestDispatch() {
        if (!instance.network.isRestricted(instance.networkRestriction)) {
            AltetraInsight.dispatch();
        }
    }

    /**
     * Removing first keeps at most one pending timer. A period of zero or less turns periodic
     * dispatch off. The period is in seconds, e.g. 300 becomes a 300000 ms delay.
     */
    private void scheduleDispatch() {
        try {
            dispatchHandler.removeCallbacks(dispatchTask);
            if (dispatchPeriod > 0) {
                dispatchHandler.postDelayed(dispatchTask, dispatchPeriod * 1000);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private static void throwIfUninitialized() {
        if (instance == null) {
            throw new IllegalStateException("The SDK is not initialized! Make sure to call init before calling other methods.");
        }
    }

    /**
     * @param context used to read the device's ANDROID_ID.
     * @return The device's ANDROID_ID padded with 0s if its length less than 16.
     */
    public static String getDefaultUserId(Context context) {
        String userId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Left-pads to 16 characters with zeros, e.g. a 14-character id gets "00" in front. Ids of
        // 16 characters or more come back unchanged.
        int numOfFrontZeroes = 16 - userId.length();
        if (numOfFrontZeroes > 0) {
            return String.format("%0" + numOfFrontZeroes + "d%s", 0, userId);
        } else {
            return userId;
        }
    }

    private class DispatchTask implements Runnable {
        @Override
        public void run() {
            AltetraInsight.requestDispatch();
            scheduleDispatch();
        }
    }
}
