/*
 * Click handler that opens the system Usage Access settings screen, then calls
 * activity.showFloatingGuide with the stored context and dismisses the dialog. If the settings
 * screen cannot be started, the error is printed, and the guide call and the dismissal still
 * follow.
 */
package net.prireto.protecteyes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class UsageAccessListener implements View.OnClickListener {

    final MainActivity activity;
    final Context context;
    final AlertDialog dialog;

    UsageAccessListener(MainActivity activity, Context context, AlertDialog dialog) {
        this.activity = activity;
        this.context = context;
        this.dialog = dialog;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.showFloatingGuide(context);
        dialog.dismiss();
    }
}
