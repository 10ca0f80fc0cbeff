package dk.tv2.mad;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import dk.tv2.mad.analytics.Analytics;

/**
 * Reports the app states and a page view for every screen shown: foreground when the first of the
 * app's activities becomes visible, background when the last one stops being visible, closed when
 * the last one is finished.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static int createdActivities;
    private static int visibleActivities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdActivities++;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (visibleActivities++ == 0) {
            Analytics.onAppStateChanged("state_foreground");
        }
        Analytics.trackPageView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (--visibleActivities == 0) {
            Analytics.onAppStateChanged("state_background");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (--createdActivities == 0 && isFinishing()) {
            Analytics.onAppStateChanged("state_closed");
        }
    }
}
