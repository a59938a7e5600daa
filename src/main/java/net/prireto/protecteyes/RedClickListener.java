/*
 * Handles a tap on the red color button by selecting color index 1, then shows the interstitial ad
 * only if one is loaded.
 */
package net.prireto.protecteyes;

import android.view.View;

class RedClickListener implements View.OnClickListener {
    final MainActivity activity;

    RedClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.selectColor(1);
        if (this.activity.interstitialAd != null && this.activity.interstitialAd.isLoaded()) {
            this.activity.interstitialAd.show();
        }
    }
}
