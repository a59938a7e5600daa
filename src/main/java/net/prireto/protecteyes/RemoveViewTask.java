/*
 * Removes the given view from the WindowManager when run. If the view is no longer attached,
 * removeView throws and the stack trace is printed instead.
 */
package net.prireto.protecteyes;

import android.view.View;
import android.view.WindowManager;

class RemoveViewTask implements Runnable {

    final WindowManager windowManager;
    final View view;
    final MainActivity activity;

    RemoveViewTask(MainActivity activity, WindowManager windowManager, View view) {
        this.activity = activity;
        this.windowManager = windowManager;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
