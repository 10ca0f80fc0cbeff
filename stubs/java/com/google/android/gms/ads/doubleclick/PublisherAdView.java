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

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Annonce");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Logs the request's custom targeting in place of loading an ad.
     */
    public void loadAd(PublisherAdRequest request) {
        StringBuilder targeting = new StringBuilder();
        for (String key : request.customTargeting.keySet()) {
            targeting.append(key).append('=').append(request.customTargeting.get(key)).append(';');
        }
        Log.i(TAG, "loadAd " + targeting);
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }
}
