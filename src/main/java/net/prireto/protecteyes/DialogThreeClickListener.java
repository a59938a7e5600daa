/*
 * Opens the settings activity's managed dialog with id 3 whenever the attached view is clicked.
 */
package net.prireto.protecteyes;

import android.view.View;

class DialogThreeClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    DialogThreeClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.showDialog(3);
    }
}
