/*
 * Handles a tap on the brown color button by selecting color index 3 in the main activity, then
 * shows the interstitial ad only if one is loaded.
 */
package net.prireto.protecteyes;

import android.view.View;

class BrownClickListener implements View.OnClickListener {
    final MainActivity activity;

    BrownClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.selectColor(3);
        if (this.activity.interstitialAd != null && this.activity.interstitialAd.isLoaded()) {
            this.activity.interstitialAd.show();
        }
    }
}
