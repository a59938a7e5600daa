/*
 * Handles a tap on the yellow color button by selecting color index 2 in the main activity, then
 * shows the interstitial ad only if one is loaded.
 */
package net.prireto.protecteyes;

import android.view.View;

class YellowClickListener implements View.OnClickListener {
    final MainActivity activity;

    YellowClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.selectColor(2);
        if (this.activity.interstitialAd != null && this.activity.interstitialAd.isLoaded()) {
            this.activity.interstitialAd.show();
        }
    }
}
