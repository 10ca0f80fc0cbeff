package de.ixravan.mobile;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Spring measurement client: it sends nothing and logs each committed event under
 * the tag "SpringMobile".
 */
public class SpringMobile {

    private static final String TAG = "SpringMobile";

    private final String siteId;
    private final String appName;

    public SpringMobile(String siteId, String appName, Context context) {
        this.siteId = siteId;
        this.appName = appName;
    }

    public boolean isDebug() {
        return false;
    }

    public void commit(Map<String, Object> parameters) {
        Log.i(TAG, "commit " + siteId + "/" + appName + " " + parameters);
    }
}
