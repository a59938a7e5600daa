/*
 * Handles a tap on the nature color button by selecting color index 0 in the main activity, then
 * shows the interstitial ad only if one is loaded.
 */
package net.prireto.protecteyes;

import android.view.View;

class NatureClickListener implements View.OnClickListener {
    final MainActivity activity;

    NatureClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.selectColor(0);
        if (this.activity.interstitialAd != null && this.activity.interstitialAd.isLoaded()) {
            this.activity.interstitialAd.show();
        }
    }
}
