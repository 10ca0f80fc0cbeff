package com.altetra.insight.policy;

/**
 * When tracked events are sent: ONLINE right after each one is stored, OFFLINE only on
 * AltetraInsight.dispatch() or the periodic dispatch.
 */
public enum DispatchMode {
    ONLINE,
    OFFLINE
}
