/*
 * Builds MainActivity, then replays every service start the activity queued, in order, on one
 * MainService controller. It then reads the resulting state from the activity's views, its
 * preferences, the overlay window and the service's foreground notification, and prints it.
 * Finally it draws the decor view into a bitmap. The permission must be granted before the
 * activity is built, and the services must run before any state is read, since the overlay and the
 * notification come from the service.
 */
package net.prireto.protecteyes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start: does the host's part under Robolectric. It launches MainActivity as the launcher
 * does, with the draw-over-other-apps permission granted, runs the service intents the activity
 * sent through MainService, prints the main screen and the service's state and writes
 * target/main-screen.png at a common phone size. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stays null when the activity started no service; the notification check below tests for
        // that.
        ServiceController<MainService> service = null;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedService()) != null) {
            // The first intent creates the service; later ones reuse that same instance through
            // withIntent, as repeated starts reach one running service.
            service = service == null ? Robolectric.buildService(MainService.class, intent).create() : service.withIntent(intent);
            // Every intent is delivered with flags 0 and start id 1.
            service.startCommand(0, 1);
        }
        System.out.println("Protection switch: " + (activity.switchOn ? "on" : "off"));
        System.out.println("Strength: " + ((TextView) activity.findViewById(R.id.filter_percent_text)).getText());
        int[] colors = {R.id.btn_color_nature, R.id.btn_color_red, R.id.btn_color_yellow, R.id.btn_color_brown, R.id.btn_color_black};
        for (int id : colors) {
            TextView button = (TextView) activity.findViewById(id);
            // A colour button that is not clickable is reported as the selected one; if none is,
            // no colour line is printed.
            if (!button.isClickable()) {
                System.out.println("Selected colour: " + button.getText());
            }
        }
        System.out.println("Status notification: " + (PreferenceStore.getShowNoteStatus(activity) ? "on" : "off"));
        View overlay = MainServiceTest.overlay(activity);
        if (overlay != null) {
            // %08X prints the ARGB colour as eight hex digits, so 0x80FF0000 prints as #80FF0000.
            System.out.printf("Tint overlay attached, colour #%08X%n", ((ColorDrawable) overlay.getBackground()).getColor());
        }
        if (service != null && shadowOf(service.get()).getLastForegroundNotification() != null) {
            // The notification's RemoteViews are inflated with the activity as context so that
            // their status text can be read.
            View note = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(activity, null);
            System.out.println("Notification: " + ((TextView) note.findViewById(R.id.text_status)).getText());
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size in pixels, which comes from the screen size
        // set in @Config.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream's constructor throws;
        // try-with-resources closes the file even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen written to target/main-screen.png");
    }
}
