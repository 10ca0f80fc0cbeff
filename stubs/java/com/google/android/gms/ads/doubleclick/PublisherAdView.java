package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service's ad view: a plain box with the word "Annonce" (ad) that loads
 * nothing and logs each request's custom targeting and each pause, resume and destroy under the
 * tag "PublisherAdView".
 */
public class PublisherAdView extends TextView {

    private static final String TAG = "PublisherAdView";

    /**
     * Pause ({@code c()}), resume ({@code d()}) and destroy ({@code a()}), under the names the
     * code calls.
     */
    public final Lifecycle a = new Lifecycle();

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Annonce");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Loads an ad for the request.
     */
    public void a(c_2 request) {
        StringBuilder targeting = new StringBuilder();
        for (String key : request.customTargeting.keySet()) {
            targeting.append(key).append('=').append(request.customTargeting.get(key)).append(';');
        }
        Log.i(TAG, "loadAd " + targeting);
    }

    public static final class Lifecycle {
        public void a() {
            Log.i(TAG, "destroy");
        }

        public void c() {
            Log.i(TAG, "pause");
        }

        public void d() {
            Log.i(TAG, "resume");
        }
    }
}
