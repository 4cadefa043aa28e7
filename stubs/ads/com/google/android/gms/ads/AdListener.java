/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here (see README): it lets the app's
 * ad code run, and fetches and shows no ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when a shown ad is closed. */
    public void onAdClosed() {
    }
}
