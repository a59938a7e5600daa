/*
 * Dismisses the AlertDialog given at construction whenever the view this listener is attached to
 * is clicked; the clicked view itself is not checked.
 */
package net.prireto.protecteyes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    final MainActivity activity;
    final AlertDialog dialog;

    DismissDialogListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
