/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: only the members
 * the app calls, showing no ads.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
