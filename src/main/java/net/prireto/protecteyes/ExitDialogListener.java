/*
 * On click, dismisses MainActivity's rate dialog, clears the activity's reference to it, and then
 * finishes the activity.
 */
package net.prireto.protecteyes;

import android.view.View;

class ExitDialogListener implements View.OnClickListener {

    final MainActivity activity;

    ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.rateDialog.dismiss();
        activity.rateDialog = null;
        activity.finish();
    }

}
