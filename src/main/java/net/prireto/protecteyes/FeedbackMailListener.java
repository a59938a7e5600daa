/*
 * Opens a mail composer from a dialog button by parsing a mailto URI into an ACTION_SENDTO intent
 * and starting it from SettingsActivity.
 */
package net.prireto.protecteyes;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class FeedbackMailListener implements DialogInterface.OnClickListener {

    final SettingsActivity activity;

    FeedbackMailListener(SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String mailAddress = "mailto:feedback@mail.example";
            Uri mailUri = Uri.parse(mailAddress);
            // ACTION_SENDTO with a mailto URI only matches mail handlers; if none is installed,
            // startActivity throws ActivityNotFoundException, which the catch below absorbs.
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO, mailUri);
            activity.startActivity(mailIntent);
        } catch (Exception e) {
            // No mail client could be started; the exception is ignored.
        }
    }
}
