/*
 * Subclasses declare themselves as T, so each call to set returns the subclass for chaining. Build
 * returns a copy, so later set calls leave maps already built unchanged.
 */
package com.altetra.insight;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects an event's parameters for Tracker.trackEvent.
 */
public abstract class EventBuilder<T extends EventBuilder<T>> {

    private final Map<String, String> params = new HashMap<>();

    @SuppressWarnings("unchecked")
    public final T set(String key, String value) {
        params.put(key, value);
        return (T) this;
    }

    public final Map<String, String> build() {
        return new HashMap<>(params);
    }
}
