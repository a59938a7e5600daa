/*
 * Shares a text message naming the app with a store link through a system chooser of ACTION_SEND
 * apps.
 */
package net.prireto.protecteyes;

import android.content.Intent;
import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    ShareClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String appName = this.activity.getResources().getString(R.string.app_name);
        String storeUrl = "market://details?id=" + this.activity.getPackageName();
        // The share string resource takes the app name and the link as its two format arguments.
        String message = this.activity.getResources().getString(R.string.common_lang_share_message, appName, storeUrl);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        // createChooser shows the app picker every time instead of a remembered default.
        this.activity.startActivity(Intent.createChooser(intent, this.activity.getResources().getString(R.string.common_lang_share)));
    }
}
