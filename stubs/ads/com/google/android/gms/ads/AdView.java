/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here (see README): it lets the app's
 * ad code run, and fetches and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The banner that an ad container holds: an empty frame, as tall as the ad it never gets. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    /** Nothing to release: this stand-in loads no ad. */
    public void destroy() {
    }
}
