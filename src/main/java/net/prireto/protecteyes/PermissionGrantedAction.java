/*
 * Grant callback: marks the activity's ads as pausable, then builds its views.
 */
package net.prireto.protecteyes;

import com.yanzhenjie.permission.Action;

class PermissionGrantedAction implements Action<Void> {
    final MainActivity activity;

    PermissionGrantedAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(Void data) {
        activity.adPausable = true;
        activity.initViews();
    }
}
