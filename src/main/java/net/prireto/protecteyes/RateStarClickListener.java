package net.prireto.protecteyes;

import android.view.View;

class RateStarClickListener implements View.OnClickListener {

    final MainActivity activity;

    RateStarClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // rateDialog is dismissed and cleared before the store page opens.
        activity.rateDialog.dismiss();
        activity.rateDialog = null;
        new RateClickListener(activity).onClick(null, 0);
    }
}
