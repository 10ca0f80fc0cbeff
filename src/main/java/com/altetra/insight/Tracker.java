/*
 * Turns event parameter maps into stored tracking URLs and records active time for later events.
 * Each trackEvent merges the tracker's default params with the event's and checks the required
 * keys. It may remember the event under a key, folds in any after-the-fact data AltetraInsight
 * holds for the same ckp, and queues a TrackEventTask on the shared executor. That task builds the
 * URL, inserts it into the events table and, in ONLINE mode, asks AltetraInsight to dispatch.
 * trackActiveTime later turns a remembered event into after-the-fact data carried by the next
 * event tracked for that user.
 */
package com.altetra.insight;

import android.content.ContentValues;
import android.content.Context;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;

import com.altetra.insight.policy.DispatchMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Tracker {

    private static final String TAG = Tracker.class.getSimpleName();
    /**
     * The endpoint where tracked data will be sent.
     */
    private static final String ENVIRONMENT_ENDPOINT = "http://collector.example/Repo/rep.gif";

    /**
     * The database used to store tracking events.
     */
    private final TrackingDatabase database;

    /**
     * The executor service that will run all my tasks.
     * Any long-running task performed by the SDK must be run inside the executor service.
     * SDK clients are not allowed to run any task inside this executor service.
     */
    private final ScheduledExecutorService executor;

    /**
     * A collection of default parameters.
     */
    private Map<String, String> params;

    /**
     * Start times in milliseconds, keyed like events. trackEvent fills both maps together and
     * trackActiveTime empties them together.
     */
    private Map<String, Long> timestamps = new HashMap<String, Long>();
    /**
     * Merged params of the events tracked with a key, waiting for trackActiveTime.
     */
    private Map<String, Map<String, String>> events = new HashMap<String, Map<String, String>>();

    Tracker(Context context, TrackingDatabase database, ScheduledExecutorService executor, String siteId) {
        this.database = database;
        this.executor = executor;
        params = new HashMap<String, String>();
        params.put("sid", siteId);
        params.put("usi", AltetraInsight.getDefaultUserId(context));
        params.put("res", getScreenResolution(context));
    }

    /**
     * Leaves sid null, so it must be set with setSiteId or given in the event params before
     * trackEvent can succeed.
     */
    Tracker(Context context, TrackingDatabase database, ScheduledExecutorService executor){
        this(context, database, executor, null);
    }

    /**
     * Appends every param as &key=value after the '?', with each key and value URL-encoded as
     * UTF-8. For example, {typ=pgv} gives endpoint?&typ=pgv. Param order follows HashMap
     * iteration, so it is not fixed.
     */
    private String buildEventUrl(String endpoint, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        builder.append(endpoint);
        builder.append("?");
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.append(String.format("&%s=%s", URLEncoder.encode(param.getKey(), "UTF-8"), URLEncoder.encode(param.getValue(), "UTF-8")));
        }
        return builder.toString();
    }

    /**
     * Merges an event's parameters with the default parameters.
     * Event parameters override the default parameters.
     *
     * @param eventParams the event parameters
     * @return the merged parameters
     */
    private Map<String, String> mergeParams(Map<String, String> eventParams) {
        Map<String, String> mergedParams = new HashMap<>(params);

        // Event params win over the defaults because they are copied second.
        mergedParams.putAll(eventParams);

        // ver is written after the merge, so callers cannot override it.
        mergedParams.put("ver", "1");

        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();

        // ltm, tzo and rnd are filled only when absent, so an event may supply its own. ltm is
        // whole epoch seconds; for example, 1500000000123 ms gives 1500000000.
        if (!mergedParams.containsKey("ltm")) {
            mergedParams.put("ltm", String.valueOf((now.toMillis(false) / 1000)));
        }

        if (!mergedParams.containsKey("tzo")) {
            // gmtoff is in seconds, so an offset of 7200 s becomes a tzo of 120 minutes.
            mergedParams.put("tzo", String.valueOf(TimeUnit.SECONDS.toMinutes(now.gmtoff)));
        }

        if (!mergedParams.containsKey("rnd")) {
            mergedParams.put("rnd", generateRnd());
        }

        // ckp mirrors usi and is the key used to match after-the-fact data in AltetraInsight.
        mergedParams.put("ckp", mergedParams.get("usi"));

        return mergedParams;
    }

    /**
     * Tracks the specified event.
     * The event is stored in a local database waiting to be dispatched.
     *
     * @param eventParams the event parameters
     * @return the merged parameters of the tracked event
     */
    public final Map<String, String> trackEvent(Map<String, String> eventParams) {
        return this.trackEvent(null, eventParams);
    }

    /**
     * Tracks the specified event.
     * The event is stored in a local database waiting to be dispatched.
     *
     * @param eventKey    key used to track the event's active time later, may be null
     * @param eventParams the event parameters
     * @return the merged parameters of the tracked event
     */
    public final Map<String, String> trackEvent(String eventKey, Map<String, String> eventParams) {
        Map<String, String> mergedParams = mergeParams(eventParams);

        // The checks run on the merged params, so sid and usi may come from the defaults or from
        // the event. A missing typ, or a pgv event without loc, also throws before anything is
        // stored.
        if (mergedParams.get("sid") == null) {
            throw new IllegalArgumentException("Missing required parameter 'sid'");
        }

        if (mergedParams.get("usi") == null) {
            throw new IllegalArgumentException("Missing required parameter 'usi'");
        }

        String eventType = mergedParams.get("typ");

        if (eventType == null) {
            throw new IllegalArgumentException("Missing required parameter 'typ'");
        }

        if (eventType.equalsIgnoreCase("pgv") && !mergedParams.containsKey("loc")) {
            throw new IllegalArgumentException("Missing required parameter 'loc'");
        }

        // The same map object is stored, so the after-the-fact values added below also appear in
        // the remembered event.
        if (eventKey != null) {
            events.put(eventKey, mergedParams);
            timestamps.put(eventKey, System.currentTimeMillis());
        }

        // An event that already carries arnd is sent as it is. Otherwise the pending entry for
        // this ckp is taken and removed, so it rides on only one event.
        if (!mergedParams.containsKey("arnd")) {
            Map<String, String> afterTheFact = AltetraInsight.findAfterTheFactEvent(mergedParams.get("ckp"));

            if (afterTheFact != null) {
                mergedParams.putAll(afterTheFact);
            }
        }

        // Storing happens later on the executor thread; the returned map is the same one the task
        // encodes.
        executor.submit(new TrackEventTask(mergedParams));

        return mergedParams;
    }

    public final void trackActiveTime(String eventKey) {
        trackActiveTime(eventKey, 0);
    }

    public final void trackActiveTime(String eventKey, int activeTime) {
        if (events.containsKey(eventKey)) {
            Map<String, String> event = events.remove(eventKey);
            Map<String, String> afterTheFact = new HashMap<String, String>();
            Long startTime = timestamps.remove(eventKey);
            // An activeTime of 0 means the time is measured. For example, tracking at 10 000 ms
            // and calling at 73 500 ms gives 63 seconds, since the division truncates. A nonzero
            // activeTime is used as given.
            int activeTimeSeconds = (activeTime == 0) ? (int) ((System.currentTimeMillis() - startTime) / 1000) : activeTime;

            // arnd and altm copy the original event's rnd and ltm, which links the next event back
            // to it. The entry replaces any earlier pending one for the same ckp.
            afterTheFact.put("arnd", event.get("rnd"));
            afterTheFact.put("altm", event.get("ltm"));
            afterTheFact.put("aatm", String.valueOf(activeTimeSeconds));

            AltetraInsight.reportAfterTheFactEvent(event.get("ckp"), afterTheFact);
        }
    }

    public final void setSiteId(String siteId) {
        set("sid", siteId);
    }

    public final void set(String param, String value) {
        params.put(param, value);
    }

    public final String get(String param) {
        return params.get(param);
    }

    /**
     * A convenience method for obtaining the user id.
     *
     * @return the user id
     */
    public final String getUserId() {
        return params.get("usi");
    }

    public final void setCustomParameter(String key, String value) {
        params.put("cp_" + key, value);
    }

    public final void setUserProfileParameter(String key, String value) {
        params.put("cp_u_" + key, value);
    }

    public final void setUserId(String userId) {
        if (userId != null) {
            // Null clears the user id, which makes later trackEvent calls throw until an id is
            // set. A non-null id must have 16 or more of the listed characters.
            Preconditions.checkArgument(userId.matches("^[a-zA-Z0-9_\\-\\+\\.]{16,}$"),
                    "The user id must be at least 16 characters long. Allowed characters are: A-Z, a-z, 0-9, \"_\", \"-\", \"+\" and \".\".");
        }
        params.put("usi", userId);
    }

    private static String generateRnd() {
        // The current millis followed by a rounded random number from 0 to 10000000, joined as
        // decimal text.
        return "" + System.currentTimeMillis() + Math.round(Math.random() * 10000000);
    }

    public final void setExternalUserIds(Map<String, String> externalUserIds) {
        Iterator<Map.Entry<String, String>> iterator = null;
        if (externalUserIds != null) {
            iterator = externalUserIds.entrySet().iterator();
        }

        // Fills slots 0 to 4 in the map's iteration order and removes the eit/eid pair of every
        // slot left over. For example, two entries clear slots 2 to 4, and null clears all five.
        // Entries past the fifth are ignored. The type may be at most 10 characters and the id at
        // most 40; a failing check throws after the earlier slots are already written.
        for (int i = 0; i < 5; i++) {
            if (iterator != null && iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String type = entry.getKey();
                String id = entry.getValue();

                final int MAX_TYPE_LENGTH = 10;
                Preconditions.checkArgument(type.length() <= MAX_TYPE_LENGTH, "An external user type must be " + MAX_TYPE_LENGTH + " characters max.");
                final int MAX_ID_LENGTH = 40;
                Preconditions.checkArgument(id.length() <= MAX_ID_LENGTH, "An external user id must be " + MAX_ID_LENGTH + " characters max.");

                params.put("eit" + i, type);
                params.put("eid" + i, id);
            } else {
                params.remove("eit" + i);
                params.remove("eid" + i);
            }
        }
    }

    private static String getScreenResolution(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width by height in pixels, for example 1080x1920.
        return String.format("%dx%d", displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    private class TrackEventTask implements Runnable {

        private Map<String, String> params;

        public TrackEventTask(Map<String, String> params) {
            this.params = params;
        }

        @Override
        public void run() {
            try {
                ContentValues values = new ContentValues();
                // The time and time_zone columns take ltm and tzo, which mergeParams always sets.
                String event = buildEventUrl(ENVIRONMENT_ENDPOINT, params);
                String time = params.get("ltm");
                String timeZone = params.get("tzo");
                values.put("event", event);
                values.put("time", time);
                values.put("time_zone", timeZone);

                database.getWritableDatabase().insert("events", null, values);

                // In any other mode the event waits for an explicit dispatch or the periodic
                // timer.
                if (AltetraInsight.getDispatchMode() == DispatchMode.ONLINE) {
                    AltetraInsight.requestDispatch();
                }

            } catch (Exception e) {
                // Any failure, including encoding or insert errors, is logged and the event is not
                // stored.
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }
}
