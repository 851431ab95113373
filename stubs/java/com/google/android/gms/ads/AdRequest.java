/*
 * Stand-in for Google Mobile Ads (not served here, and there is no ad network): an ad request,
 * which carries nothing here.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
