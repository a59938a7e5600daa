/*
 * Reacts to the filter-percent seek bar by saving the new value, updating the percent label and,
 * while the filter switch is on, sending command 4 to MainService and showing a loaded
 * interstitial ad.
 */
package net.prireto.protecteyes;

import android.widget.SeekBar;

class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MainActivity activity;

    FilterSeekListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls, such as the one in initViews, report fromUser as false,
        // so they neither save the value nor resend the command.
        if (fromUser) {
            PreferenceStore.setFilterPercent(this.activity, progress);
            this.activity.filterPercentText.setText(progress + "%");
            // With the switch off the percent is only saved and shown; command 4 is the same one
            // selectColor sends after a color change.
            if (this.activity.switchOn) {
                this.activity.startService(MainService.commandIntent(this.activity, 4));
                if (this.activity.interstitialAd != null && this.activity.interstitialAd.isLoaded()) {
                    this.activity.interstitialAd.show();
                }
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
