package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner view. It serves no ad: every load ends in
 * onAdFailedToLoad with ERROR_CODE_NO_FILL.
 */
public class AdView extends View {
    private AdListener adListener = null;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
