package net.prireto.protecteyes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's store page. If no store app can be started, the exception is swallowed.
 */
class RateClickListener implements DialogInterface.OnClickListener {

    final Activity activity;

    RateClickListener(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Uri storeUri = Uri.parse("market://details?id=" + activity.getPackageName());
            activity.startActivity(new Intent(Intent.ACTION_VIEW, storeUri));
        } catch (Exception e) {
            // No store app could be started; the exception is ignored.
        }
    }
}
