/*
 * Toggles eye protection on a click by flipping the stored switch state and updating the icon. It
 * then sends the service a command and shows the interstitial ad if it has loaded.
 */
package net.prireto.protecteyes;

import android.content.Intent;
import android.view.View;

class ProtectToggleListener implements View.OnClickListener {
    final MainActivity activity;

    ProtectToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The new state comes from the stored preference, not from activity.switchOn.
        activity.switchOn = !PreferenceStore.getSwitchState(activity);
        PreferenceStore.setSwitchState(activity, activity.switchOn);
        activity.switchImage.setImageResource(activity.switchOn ? R.drawable.ic_turn_on : R.drawable.ic_turn_off);

        // Command 2 turns protection on; command 3 turns it off.
        int cmdCode = activity.switchOn ? 2 : 3;
        Intent intent = MainService.commandIntent(activity, cmdCode);

        activity.startService(intent);
        // The ad is skipped if it is missing or not yet loaded.
        if (activity.interstitialAd != null && activity.interstitialAd.isLoaded()) {
            activity.interstitialAd.show();
        }
    }
}
