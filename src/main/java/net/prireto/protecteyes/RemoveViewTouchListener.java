/*
 * On any touch event, removes a view from the WindowManager and cancels the given task on the
 * handler, so that task does not run later. Failures such as a view already removed are printed
 * and ignored.
 */
package net.prireto.protecteyes;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class RemoveViewTouchListener implements View.OnTouchListener {

    final WindowManager windowManager;
    final View view;
    final MainActivity activity;
    final Handler handler;
    final Runnable task;

    RemoveViewTouchListener(MainActivity activity, WindowManager windowManager,
                            View layout, Handler handler, Runnable task) {
        this.activity = activity;
        this.windowManager = windowManager;
        this.view = layout;
        this.handler = handler;
        this.task = task;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            windowManager.removeView(view);
            handler.removeCallbacks(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true consumes the touch, so the view's own click or touch handling does not
        // act on it.
        return true;
    }
}
