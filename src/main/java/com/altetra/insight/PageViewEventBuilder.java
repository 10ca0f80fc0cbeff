/*
 * Builds page view events. The constructor sets typ to pgv. setLocation and setReferralUrl store
 * loc and ref only when URLUtil.isValidUrl accepts the value; otherwise they throw
 * IllegalArgumentException naming the rejected value.
 */
package com.altetra.insight;

import android.webkit.URLUtil;

public final class PageViewEventBuilder extends EventBuilder<PageViewEventBuilder> {

    public PageViewEventBuilder() {
        set("typ", "pgv");
    }

    public final PageViewEventBuilder setLocation(String location) throws IllegalArgumentException {
        if (URLUtil.isValidUrl(location)) {
            return set("loc", location);
        }

        throw new IllegalArgumentException("Location must be a valid url: " + location);
    }

    public final PageViewEventBuilder setReferralUrl(String referralUrl) throws IllegalArgumentException {
        if (URLUtil.isValidUrl(referralUrl)) {
            return set("ref", referralUrl);
        }

        throw new IllegalArgumentException("Referral url must be a valid url: " + referralUrl);
    }
}
