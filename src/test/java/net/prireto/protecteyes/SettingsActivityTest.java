/*
 * Drives SettingsActivity's rows under Robolectric by clicking their views and checking the dialog
 * shown or the intent started. The helpers work as a pair: open clicks a row and returns the
 * dialog it showed, and click presses one of that dialog's buttons and checks that the dialog
 * closed. Tests chain them, so a dialog that click has closed must be reopened before it is used
 * again.
 */
package net.prireto.protecteyes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity; setup() takes
     * it through create, start and resume so its views can be clicked.
     */
    private final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    private AlertDialog open(int itemId) {
        activity.findViewById(itemId).performClick();
        // Only the most recently created dialog is returned, so this must follow straight after
        // the click that shows it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the work the click queued on the main looper, so the listener and the dismissal
        // happen before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backButtonClosesTheScreen() {
        activity.findViewById(R.id.btn_settings_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOffersAChooserWithAppNameAndStoreLink() {
        activity.findViewById(R.id.settings_item_share).performClick();
        // Each call takes the next started intent off the queue, and returns null once the queue
        // is empty.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent as its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I protect my eyes with Protect Eyes: market://details?id=net.prireto.protecteyes",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStorePageAndCancelCloses() {
        AlertDialog dialog = open(R.id.settings_item_rate);
        assertEquals(activity.getString(R.string.common_lang_rate_5_star_msg), shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Null here proves that cancelling started nothing; the dialog is then reopened, because
        // click has already checked that the first one closed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(open(R.id.settings_item_rate), DialogInterface.BUTTON_POSITIVE);
        MainActivityTest.assertStorePageOpened(activity);
    }

    @Test
    public void feedbackSendsMailToTheContactAddress() {
        click(open(R.id.settings_item_feedback), DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
    }

    @Test
    public void aboutShowsAppNameVersionAndContact() {
        AlertDialog dialog = open(R.id.settings_item_about);
        // The name, version and contact lines are joined with newlines and compared as one exact
        // string.
        assertEquals("Protect Eyes\nVersion 1.6.70\nContact: feedback@mail.example", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
