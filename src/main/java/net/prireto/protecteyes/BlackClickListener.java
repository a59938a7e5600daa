/*
 * Handles a tap on the black color button by selecting color index 4 in the main activity, then
 * shows the interstitial ad only if one is loaded.
 */
package net.prireto.protecteyes;

import android.view.View;

class BlackClickListener implements View.OnClickListener {
    final MainActivity activity;

    BlackClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.selectColor(4);
        if (this.activity.interstitialAd != null && this.activity.interstitialAd.isLoaded()) {
            this.activity.interstitialAd.show();
        }
    }
}
