/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here (see README): it lets the app's
 * ad code run, and fetches and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
