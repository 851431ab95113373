/*
 * Stand-in for Google Mobile Ads (not served here, and there is no ad network): the banner is a
 * plain empty view that a layout can hold; loading fills nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
