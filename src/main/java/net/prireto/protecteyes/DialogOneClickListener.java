/*
 * Opens the settings activity's managed dialog with id 1 whenever the view this listener is
 * attached to is clicked.
 */
package net.prireto.protecteyes;

import android.view.View;

class DialogOneClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    DialogOneClickListener(SettingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        this.activity.showDialog(1);
    }
}
