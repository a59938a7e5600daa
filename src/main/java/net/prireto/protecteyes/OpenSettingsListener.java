/*
 * On click, starts SettingsActivity through an explicit intent built from MainActivity, without
 * finishing MainActivity.
 */
package net.prireto.protecteyes;

import android.content.Intent;
import android.view.View;

class OpenSettingsListener implements View.OnClickListener {

    final MainActivity activity;

    OpenSettingsListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }
}
