/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: only the members
 * the app calls, showing no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** The banner: a plain view that shows nothing. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
