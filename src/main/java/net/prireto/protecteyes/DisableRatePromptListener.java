/*
 * On any dialog button click, whatever the value of which, stores false for the rate-prompt
 * setting through PreferenceStore.
 */
package net.prireto.protecteyes;

import android.content.DialogInterface;

class DisableRatePromptListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    DisableRatePromptListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceStore.setPromptRate(activity, false);
    }
}
