/*
 * Full-screen tint window laid over other apps. The constructor inflates the filter layout and
 * prepares LayoutParams. show() colours the view from the saved percent and filter number and adds
 * it, hide() removes it, and updateColor() recolours it in place. attached is true only between a
 * successful show() and hide(). setVisible() adds or removes the view without changing attached,
 * so the tint can be paused while protection stays on.
 */
package net.prireto.protecteyes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class ScreenFilterOverlay {

    private Context context = null;
    private boolean attached = false;

    private LayoutInflater inflater;
    private LinearLayout overlayView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * percent is clamped to 0..90 and k = percent / 90, and each channel moves linearly from its
     * start to its end value. Example, filter 0 at 45: k = 0.5, alpha = 90, red = 200 + 0.5 * (10
     * - 200) = 105, green = 95, blue = 30.
     */
    private int computeColor(int percent, int filterColor) {
        if (percent > 90) {
            percent = 90;
        } else if (percent < 0) {
            percent = 0;
        }

        float startAlpha = 0;
        float endAlpha = 180;
        float redStart = 200;
        float redEnd = 10;
        float greenStart = 180;
        float greenEnd = 10;
        float blueStart = 60;
        float blueEnd = 0;
        // Each case overrides only some defaults. startAlpha and blueEnd are never changed, so
        // percent 0 always gives alpha 0, a fully transparent tint.
        switch (filterColor) {
            case 1:
                redStart = 120;
                redEnd = 60;
                greenStart = 0;
                greenEnd = 0;
                blueStart = 0;
                break;
            case 2:
                endAlpha = 180;
                redStart = 180;
                redEnd = 90;
                greenStart = 180;
                greenEnd = 90;
                blueStart = 0;
                break;
            case 3:
                endAlpha = 180;
                redStart = 180;
                redEnd = 90;
                greenStart = 120;
                greenEnd = 60;
                break;
            case 4:
                endAlpha = 200;
                redStart = 50;
                redEnd = 0;
                greenStart = 50;
                greenEnd = 0;
                blueStart = 0;
                break;
            case 0:
            default:
                break;
        }
        double k = (double) percent / 90;
        // The int casts truncate toward zero; results stay within 0..255 because every start and
        // end value lies in that range.
        int alpha = (int) (startAlpha + k * (endAlpha - startAlpha));
        int red = (int) (redStart + k * (redEnd - redStart));
        int green = (int) (greenStart + k * (greenEnd - greenStart));
        int blue = (int) (blueStart + k * (blueEnd - blueStart));

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * The view is inflated with no parent because the WindowManager becomes its parent on addView.
     */
    private void initOverlay() {
        inflater = LayoutInflater.from(context);
        overlayView = (LinearLayout) inflater.inflate(R.layout.layout_filter, null);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Oreo+ does not allow system alert windows by default, use this type of window
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable and not touchable, so input goes to the apps beneath the tint.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                             WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                             WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                             WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.y = -10;
    }

    public ScreenFilterOverlay(Context context) {
        super();
        this.context = context;
        initOverlay();
    }

    /**
     * setBackgroundColor runs before updateViewLayout. If setVisible(false) has removed the view,
     * the layout call throws and is ignored, but the new colour still shows once the view is added
     * back.
     */
    public void updateColor() {
        if (!attached)
            return;

        try {
            int percent = PreferenceStore.getFilterPercent(context);
            int filterColor = PreferenceStore.getFilterColor(context);
            overlayView.setBackgroundColor(computeColor(percent, filterColor));
            windowManager.updateViewLayout(overlayView, layoutParams);
        } catch (Exception e) {
            // NO-OP
        }
    }

    /**
     * No exception is caught here, so callers must alternate true and false: adding a view that is
     * already added, or removing one that is not, makes WindowManager throw.
     */
    public void setVisible(boolean visible) {
        if (!attached) {
            return;
        }
        if (visible) {
            windowManager.addView(overlayView, layoutParams);
        } else {
            windowManager.removeView(overlayView);
        }
    }

    /**
     * Hides first, while windowManager is still set, so the tint window does not outlive the
     * service. After this attached is false, so updateColor, setVisible and hide return at once.
     */
    public void release() {
        hide();
        inflater = null;
        windowManager = null;
        layoutParams = null;
        attached = false;
    }

    /**
     * If PreferenceStore or addView throws, for example without overlay permission, attached stays
     * false and the error is dropped, so a later call tries again.
     */
    public void show() {
        if (attached) {
            return;
        }

        try {
            int percent = PreferenceStore.getFilterPercent(context);
            int filterColor = PreferenceStore.getFilterColor(context);
            overlayView.setBackgroundColor(computeColor(percent, filterColor));
            windowManager.addView(overlayView, layoutParams);
            attached = true;
        } catch (Exception e) {
        }
    }

    public void hide() {
        if (!attached) {
            return;
        }
        windowManager.removeView(overlayView);
        attached = false;
    }
}
