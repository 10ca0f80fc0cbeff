/*
 * Keeps only custom targeting; the real ad request carries more settings.
 */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

/**
 * Stand-in for the ad service's ad request: its builder collects the custom targeting.
 */
public final class PublisherAdRequest {

    final Bundle customTargeting;

    PublisherAdRequest(Builder builder) {
        customTargeting = new Bundle(builder.customTargeting);
    }

    public static final class Builder {
        private final Bundle customTargeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
