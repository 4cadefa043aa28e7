/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here (see README): it lets the app's
 * ad code run, and fetches and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** The adaptive banner size for a width in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
