/*
 * Keeps the user's segment ids as one comma-joined string in the private "segments" preferences.
 * refresh writes that string from a background thread after the DMP request for this device's user
 * id and one site group. getSegments reads and splits the string, so it returns whatever the last
 * successful refresh stored.
 */
package dk.tv2.segments;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.altetra.dmp.AltetraDmp;
import com.altetra.insight.AltetraInsight;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;

/**
 * The segment ids of this device's user for ad targeting: refresh fetches them off the main thread
 * and keeps them, getSegments reads the kept ones.
 */
public final class SegmentStore {

    private static final String TAG = SegmentStore.class.getSimpleName();

    private static final String API_ENDPOINT = "http://dmp.example/api";
    private static final String SITE_GROUP_ID = "YOUR_SITE_GROUP_ID";
    /**
     * The identity type key under which the device's default user id is sent.
     */
    private static final String IDENTITY_TYPE = "usi";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("segments", Context.MODE_PRIVATE);
    }

    /**
     * The stored value "seg-a,seg-b" gives [seg-a, seg-b]; nothing stored gives "", so the result
     * is an empty list.
     */
    public static List<String> getSegments(Context context) {
        return Splitter.on(',').omitEmptyStrings().splitToList(preferences(context).getString("segments", ""));
    }

    public static void refresh(final Context context) {
        // Each call starts a new thread, so overlapping refreshes are possible and the last write
        // wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The call blocks on the network, which is why it runs on this thread. The
                    // single identity becomes [{"type":"usi","id":<user id>}].
                    List<String> segments = AltetraDmp.getUserSegments(API_ENDPOINT,
                            ImmutableMap.of(IDENTITY_TYPE, AltetraInsight.getDefaultUserId(context)), ImmutableList.of(SITE_GROUP_ID));
                    // commit writes synchronously, which is fine here because it runs off the main
                    // thread.
                    preferences(context).edit().putString("segments", Joiner.on(',').join(segments)).commit();
                } catch (Exception e) {
                    // On any failure the previously stored segments stay as they were.
                    Log.e(TAG, "Could not fetch the segments", e);
                }
            }
        }).start();
    }
}
