/*
 * Opens the settings activity's managed dialog with id 2 whenever the view it is attached to is
 * clicked.
 */
package net.prireto.protecteyes;

import android.view.View;

class DialogTwoClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    DialogTwoClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        this.activity.showDialog(2);
    }
}
