/*
 * When a cancel event reaches this listener, it dismisses the AlertDialog it was built with,
 * whichever dialog sent the event.
 */
package net.prireto.protecteyes;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final AlertDialog dialog;
    final MainActivity activity;

    DialogCancelListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialog.dismiss();
    }
}
