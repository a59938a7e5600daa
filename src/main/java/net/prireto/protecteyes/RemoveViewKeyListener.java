/*
 * On the back key, removes a view from the WindowManager and cancels the given task on the
 * handler, so that task does not run later. Errors, such as the view already being gone, are
 * printed and ignored.
 */
package net.prireto.protecteyes;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

class RemoveViewKeyListener implements View.OnKeyListener {

    final WindowManager windowManager;
    final View view;
    final MainActivity activity;
    final Handler handler;
    final Runnable task;

    RemoveViewKeyListener(MainActivity activity, WindowManager windowManager, View view,
                          Handler handler, Runnable task) {
        this.activity = activity;
        this.windowManager = windowManager;
        this.view = view;
        this.handler = handler;
        this.task = task;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            try {
                windowManager.removeView(view);
                handler.removeCallbacks(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false leaves the key event unconsumed, so default back handling still runs.
        return false;
    }
}
