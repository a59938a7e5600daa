/*
 * When the interstitial ad closes, runs the base AdListener handling and then clears
 * MainActivity's reference to the ad.
 */
package net.prireto.protecteyes;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {

    final MainActivity activity;

    InterstitialAdListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        activity.interstitialAd = null;
    }

}
