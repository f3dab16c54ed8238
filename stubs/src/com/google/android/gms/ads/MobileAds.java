/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: only the members
 * the app calls, showing no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
