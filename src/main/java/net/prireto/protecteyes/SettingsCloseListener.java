/*
 * Closes the settings activity when its view is clicked, returning to the screen beneath it.
 */
package net.prireto.protecteyes;

import android.view.View;

class SettingsCloseListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsCloseListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
