/*
 * Robolectric tests cover MainService's numbered commands, its tint overlay and its status
 * notification. run delivers each command to one ServiceController, creating the service on first
 * use and reusing it afterwards. The After method destroys the controller after each test. The
 * overlay is found as the only bare LinearLayout in the shadow window manager, and overlay fails
 * if there are two. The notification text is read by inflating the notification's custom content
 * view and reading its status text.
 */
package net.prireto.protecteyes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ServiceController<MainService> controller;

    /** Delivers each command to one service instance, as Android does with startService. */
    private MainService run(int... commands) {
        for (int command : commands) {
            Intent intent = MainService.commandIntent(app, command);
            // withIntent replaces the intent, so later commands reach the same service instance
            // instead of creating a new one.
            controller = controller == null ? Robolectric.buildService(MainService.class, intent).create() : controller.withIntent(intent);
            controller.startCommand(0, 1);
        }
        return controller.get();
    }

    @After
    public void stopWatcher() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** The bare LinearLayouts added straight to the window manager: the tint overlay and the floating guides. */
    static List<View> bareLayouts(Context context) {
        List<View> found = new ArrayList<>();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        for (View view : Shadow.<ShadowWindowManagerImpl>extract(windowManager).getViews()) {
            // An exact class match leaves out LinearLayout subclasses and other views added to the
            // window manager.
            if (view.getClass() == LinearLayout.class) {
                found.add(view);
            }
        }
        return found;
    }

    /** The tint overlay (layout_filter's bare LinearLayout) in the window manager, or null. */
    static View overlay(Context context) {
        List<View> found = bareLayouts(context);
        // More than one bare layout would mean a second overlay was added instead of the first
        // being reused.
        assertTrue("two overlays", found.size() <= 1);
        return found.isEmpty() ? null : found.get(0);
    }

    private int tint() {
        return ((ColorDrawable) overlay(app).getBackground()).getColor();
    }

    private String notificationText() {
        // The status notification uses id 2; null means it is not posted.
        Notification notification = shadowOf(notificationManager).getNotification(2);
        return notification == null ? null
                : ((TextView) notification.contentView.apply(app, null).findViewById(R.id.text_status)).getText().toString();
    }

    @Test
    public void commandOneShowsTintAndStatusNotificationOnAChannel() {
        run(1);
        // These are the values for preset 0 at the default strength of 40: alpha 2 × 40 = 80, and
        // red 200 − 190 × 40 / 90 ≈ 115, on the straight line between the 0 % and 90 % rows of the
        // table below.
        assertEquals(Color.argb(80, 115, 104, 33), tint());
        assertEquals("Eye protection is on", notificationText());
        assertNotNull(notificationManager.getNotificationChannel("net.prireto.protecteyes"));
    }

    @Test
    public void tintFollowsPercentAndPresetClampedToZeroToNinety() {
        run(1);
        // Preset 7 is out of range and gets preset 0's colours, while 120 and −5 percent give the
        // same tint as 90 and 0.
        int[][] cases = {
            // preset, percent, alpha, red, green, blue
            {0, 0, 0, 200, 180, 60}, {0, 45, 90, 105, 95, 30}, {0, 90, 180, 10, 10, 0},
            {1, 0, 0, 120, 0, 0}, {1, 90, 180, 60, 0, 0},
            {2, 0, 0, 180, 180, 0}, {2, 90, 180, 90, 90, 0},
            {3, 0, 0, 180, 120, 60}, {3, 90, 180, 90, 60, 0},
            {4, 0, 0, 50, 50, 0}, {4, 90, 200, 0, 0, 0},
            {7, 90, 180, 10, 10, 0}, {1, 120, 180, 60, 0, 0}, {1, -5, 0, 120, 0, 0},
        };
        for (int[] c : cases) {
            PreferenceStore.setFilterColor(app, c[0]);
            PreferenceStore.setFilterPercent(app, c[1]);
            // Command 4 repaints the existing overlay from the new preferences; overlay would fail
            // if a second one were added.
            run(4);
            assertEquals("preset " + c[0] + " at " + c[1], Color.argb(c[2], c[3], c[4], c[5]), tint());
        }
    }

    @Test
    public void commandsFollowTheSwitchAndTheNotificationPreference() {
        PreferenceStore.setSwitchState(app, false);
        // With the switch off, command 1 posts the notification in its off text but adds no tint.
        run(1);
        assertNull(overlay(app));
        assertEquals("Eye protection is off", notificationText());
        PreferenceStore.setShowNoteStatus(app, false);
        // With notifications off, command 5 removes the notification, and command 4 while off
        // still adds no tint.
        run(5, 4);
        assertNull(notificationText());
        assertNull(overlay(app));
        PreferenceStore.setSwitchState(app, true);
        // Commands 2 and 5 bring back both the tint and the on text.
        run(2, 5);
        assertNotNull(overlay(app));
        assertEquals("Eye protection is on", notificationText());
        PreferenceStore.setSwitchState(app, false);
        // Command 3 removes the tint, and with notifications off the notification goes too.
        run(3);
        assertNull(overlay(app));
        assertNull(notificationText());
        PreferenceStore.setShowNoteStatus(app, true);
        run(5);
        assertEquals("Eye protection is off", notificationText());
        PreferenceStore.setSwitchState(app, true);
        run(2);
        PreferenceStore.setSwitchState(app, false);
        // With notifications on, command 3 keeps the notification but switches it to the off text.
        run(3);
        assertNull(overlay(app));
        assertEquals("Eye protection is off", notificationText());
    }

    @Test
    public void restartWithNullIntentFollowsTheSavedSwitch() {
        PreferenceStore.setSwitchState(app, false);
        PreferenceStore.setShowNoteStatus(app, false);
        controller = Robolectric.buildService(MainService.class).create();
        // A null intent, as after a system restart of a sticky service, applies the saved switch;
        // the service asks to be restarted with START_STICKY.
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 1));
        assertNull(overlay(app));
        assertNull(notificationText());
        PreferenceStore.setSwitchState(app, true);
        // A second null-intent start with the switch now on must add the tint and the on text.
        controller.get().onStartCommand(null, 0, 2);
        assertNotNull(overlay(app));
        assertEquals("Eye protection is on", notificationText());
    }

    @Test
    public void destroyRemovesTintAndNotificationAndRestartsTheService() {
        run(1);
        // The controller is cleared so the After method does not destroy the service a second
        // time.
        controller.destroy();
        controller = null;
        assertNull(overlay(app));
        assertNull(notificationText());
        // Destroying the service starts it again with command 1.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), restart.getComponent().getClassName());
        assertEquals(1, restart.getIntExtra(MainService.commandKey, 0));
    }

    @Test
    public void bootCompletedBroadcastStartsServiceWithCommandOne() {
        // Idling delivers the broadcast to the receiver, which starts the service with command 1.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), start.getComponent().getClassName());
        assertEquals(1, start.getIntExtra(MainService.commandKey, 0));
    }
}
