/*
 * Stand-in for Google Mobile Ads (not served here, and there is no ad network): there is nothing
 * to initialise.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
