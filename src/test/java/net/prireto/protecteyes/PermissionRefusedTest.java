/*
 * One Robolectric test follows the path where overlay permission is refused: the activity asks for
 * it through AndPermission, and the user comes back from settings without granting it. A
 * permission dialog then appears in place of the main views. refuseInSettings drives that round
 * trip by hand because the bridge activity is started from a worker thread. The dialog's OK button
 * starts the same request again, and its cancel button finishes the activity.
 */
package net.prireto.protecteyes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionRefusedTest {

    /** Plays the user who leaves the overlay settings page without granting; AndPermission then calls onDenied. */
    private static void refuseInSettings(MainActivity activity) throws InterruptedException {
        // AndPermission's worker thread starts BridgeActivity; earlier settings pages are skipped.
        Intent bridge = null;
        // Up to 200 tries of 25 ms each, about five seconds, wait for the worker thread to start
        // the bridge.
        for (int i = 0; i < 200 && (bridge == null || bridge.getComponent() == null); i++) {
            bridge = shadowOf(activity).getNextStartedActivity();
            if (bridge == null) {
                Thread.sleep(25);
            }
        }
        assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());
        // The bridge is built from the captured intent; it launches the settings page for a
        // result, and cancelling that result reads as a refusal.
        BridgeActivity bridgeActivity = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        Intent settings = shadowOf(bridgeActivity).getNextStartedActivityForResult().intent;
        shadowOf(bridgeActivity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Idling runs the denial callback, which shows the permission dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedOverlayShowsDialogWhoseOkAsksAgainAndCancelCloses() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        refuseInSettings(activity);
        assertTrue(activity.permissionDialog.isShowing());
        assertNull("initViews must not run", activity.switchImage);
        assertEquals(activity.getString(R.string.common_permissions_go_setting),
                ((TextView) activity.permissionDialog.findViewById(R.id.text_body)).getText().toString());
        // OK clears the dialog and asks again, so a second refusal must show a new dialog.
        activity.permissionDialog.findViewById(R.id.btn_permission_ok).performClick();
        assertNull(activity.permissionDialog);
        refuseInSettings(activity);
        assertTrue(activity.permissionDialog.isShowing());
        // Cancel clears the dialog and finishes the activity.
        activity.permissionDialog.findViewById(R.id.btn_permission_cancel).performClick();
        assertNull(activity.permissionDialog);
        assertTrue(activity.isFinishing());
    }
}
