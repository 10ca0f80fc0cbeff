/*
 * Decides whether dispatching should be held back under a given NetworkRestriction. It judges from
 * the active connection and, on mobile data, from the telephony network type.
 */
package com.altetra.insight;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.altetra.insight.policy.NetworkRestriction;

class NetworkAssistant {

    private Context context;

    public NetworkAssistant(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts as restricted, so a missing or disconnected network always gives true. When
     * connected, NONE allows any network, and Wi-Fi is allowed under every restriction. On mobile,
     * the HSPA, LTE, HSDPA, HSPA+ and HSUPA types are blocked only by WIFI, and GPRS is blocked by
     * MOBILE or WIFI. Any other type is blocked, since NONE was already handled above.
     */
    public boolean isRestricted(NetworkRestriction restriction) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean restricted = true;

        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (restriction == NetworkRestriction.NONE) {
                restricted = false;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                restricted = false;
            } else {
                int networkType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_HSPA: // 3G
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPA+
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        // For example, restriction MOBILE on LTE gives false, so dispatch goes
                        // ahead.
                        restricted = restriction == NetworkRestriction.WIFI;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS: // Below 3G
                        restricted = restriction == NetworkRestriction.MOBILE || restriction == NetworkRestriction.WIFI;
                        break;
                    default:
                        restricted = restriction != NetworkRestriction.NONE;
                }
            }
        }
        return restricted;
    }
}
