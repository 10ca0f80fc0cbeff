package com.google.android.gms.b;

import android.os.Bundle;

/**
 * Stand-in for the ad service's request data, under the name the code calls: {@code a_2.e} holds
 * the custom targeting.
 */
public final class hk {

    public static final class a_2 {
        public final Bundle e = new Bundle();
    }
}
