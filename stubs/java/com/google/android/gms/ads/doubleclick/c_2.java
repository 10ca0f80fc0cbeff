package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.b.hk;

/**
 * Stand-in for the ad service's ad request, under the name the code calls; its builder {@code a_2}
 * builds it with {@code a()} from the targeting in {@code a}.
 */
public final class c_2 {

    final Bundle customTargeting;

    c_2(a_2 builder) {
        customTargeting = new Bundle(builder.a.e);
    }

    public static final class a_2 {
        public final hk.a_2 a = new hk.a_2();

        public c_2 a() {
            return new c_2(this);
        }
    }
}
