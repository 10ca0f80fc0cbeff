package com.altetra.insight.policy;

/**
 * The networks on which events may be sent: any (NONE), 3G or better or Wi-Fi (MOBILE), Wi-Fi
 * only (WIFI).
 */
public enum NetworkRestriction {
    NONE,
    MOBILE,
    WIFI
}
