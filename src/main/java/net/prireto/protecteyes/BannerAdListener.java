/*
 * Shows MainActivity's banner ad view once an ad loads, and sets it to GONE, so it takes no layout
 * space, when loading fails.
 */
package net.prireto.protecteyes;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {

    final MainActivity activity;

    BannerAdListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int code) {
        activity.bannerAd.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        activity.bannerAd.setVisibility(View.VISIBLE);
    }

}
