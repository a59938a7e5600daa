/*
 * Robolectric tests check MainActivity's controls. A click or key on a control should store a
 * preference, redraw an icon and, while protection is on, send a numbered command to MainService.
 * lastCommand drains the shadow's queue of started services and keeps only the last command. Tests
 * call it once right after launch to discard the start-up command. Drawables are identified by the
 * resource id they were created from, so the tests compare ids rather than bitmaps. Usage access
 * is granted unless a test calls denyUsageAccess, and that test then sees the prompt dialog.
 */
package net.prireto.protecteyes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.google.android.gms.ads.InterstitialAd;
import com.meihillman.commonlib.ui.AppWallListActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Without overlay permission the activity never builds its views, as PermissionRefusedTest
     * shows, so every test here grants it first.
     */
    @Before
    public void grantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The command of the last service intent sent since the previous call, or 0 for none. */
    private static int lastCommand(MainActivity activity) {
        int command = 0;
        // Reads until the queue is empty and checks that every intent targets MainService;
        // returning 0 lets callers assert that no command was sent at all.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
            assertEquals(MainService.class.getName(), intent.getComponent().getClassName());
            command = intent.getIntExtra(MainService.commandKey, 0);
        }
        return command;
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    static void assertStorePageOpened(Activity activity) {
        // Consumes the next started activity, so a later call looks at the activity after it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=net.prireto.protecteyes", intent.getDataString());
    }

    private void denyUsageAccess() {
        // Sets the usage-stats app-op to ignored for this app's uid, which the activity treats as
        // lacking usage access.
        Shadow.<org.robolectric.shadows.ShadowAppOpsManager>extract(app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    /** The usage-access dialog when it is the latest dialog and showing, else null. */
    private static Dialog authorizeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button identifies the usage-access dialog; a hidden latest dialog counts as
        // none, so a dismissed prompt reads as null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.guide_textView_bt_sure) != null ? dialog : null;
    }

    /** The floating guides over other apps: bare LinearLayouts added straight to the window manager. */
    private List<View> guides() {
        return MainServiceTest.bareLayouts(app);
    }

    @Test
    public void launchShowsSavedStateAndStartsService() {
        // Saved state: switch off, strength 70, colour 3 (brown), notification status off.
        PreferenceStore.setSwitchState(app, false);
        PreferenceStore.setFilterPercent(app, 70);
        PreferenceStore.setFilterColor(app, 3);
        PreferenceStore.setShowNoteStatus(app, false);
        MainActivity activity = launch();
        assertEquals(R.drawable.ic_turn_off, resId(activity.switchImage.getDrawable()));
        assertEquals("70%", activity.filterPercentText.getText().toString());
        assertEquals(70, ((SeekBar) activity.findViewById(R.id.seekbar_filter_percent)).getProgress());
        Button brown = activity.findViewById(R.id.btn_color_brown);
        assertEquals(R.drawable.ic_brown_selected, resId(brown.getBackground()));
        // The selected colour button is also made unclickable, so the current colour cannot be
        // picked again.
        assertFalse(brown.isClickable());
        assertEquals(R.drawable.ic_nature_normal, resId(activity.findViewById(R.id.btn_color_nature).getBackground()));
        assertEquals(R.drawable.ic_setting_off, resId(activity.noteStatusImage.getDrawable()));
        // Launch sends command 1 even with the switch off; the service itself decides what to
        // show.
        assertEquals(1, lastCommand(activity));
    }

    @Test
    public void protectionSwitchStoresStateSwapsIconAndSendsOnOrOff() {
        MainActivity activity = launch();
        // Discards the start-up command so only the click's command is seen.
        lastCommand(activity);
        activity.switchImage.performClick();
        assertFalse(PreferenceStore.getSwitchState(app));
        assertEquals(R.drawable.ic_turn_off, resId(activity.switchImage.getDrawable()));
        // Turning off sends 3 and turning on sends 2.
        assertEquals(3, lastCommand(activity));
        activity.switchImage.performClick();
        assertTrue(PreferenceStore.getSwitchState(app));
        assertEquals(R.drawable.ic_turn_on, resId(activity.switchImage.getDrawable()));
        assertEquals(2, lastCommand(activity));
    }

    @Test
    public void strengthSeekBarStoresAndShowsPercentAndRefreshesService() {
        MainActivity activity = launch();
        lastCommand(activity);
        SeekBar seekBar = activity.findViewById(R.id.seekbar_filter_percent);
        // One right-arrow step gives 41 here and one left step gives 39 in the off test, both from
        // a starting strength of 40.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(41, PreferenceStore.getFilterPercent(app));
        assertEquals("41%", activity.filterPercentText.getText().toString());
        assertEquals(4, lastCommand(activity));
    }

    @Test
    public void colourButtonsStoreTheirIndexMarkThePickAndRestoreThePrevious() {
        MainActivity activity = launch();
        lastCommand(activity);
        // The three arrays are indexed by colour number: 0 nature, 1 red, 2 yellow, 3 brown, 4
        // black.
        int[] ids = {R.id.btn_color_nature, R.id.btn_color_red, R.id.btn_color_yellow, R.id.btn_color_brown, R.id.btn_color_black};
        int[] normal = {R.drawable.ic_nature_normal, R.drawable.ic_red_normal, R.drawable.ic_yellow_normal, R.drawable.ic_brown_normal, R.drawable.ic_black_normal};
        int[] selected = {R.drawable.ic_nature_selected, R.drawable.ic_red_selected, R.drawable.ic_yellow_selected, R.drawable.ic_brown_selected, R.drawable.ic_black_selected};
        // Colour 0 is what launch selects with nothing saved, so the first iteration checks that
        // nature is restored to normal and clickable.
        int previous = 0;
        // Ending on 0 also checks that black, picked last before it, is restored.
        for (int color : new int[] {1, 2, 3, 4, 0}) {
            Button button = activity.findViewById(ids[color]);
            button.performClick();
            assertEquals(color, PreferenceStore.getFilterColor(app));
            assertEquals(selected[color], resId(button.getBackground()));
            assertFalse(button.isClickable());
            Button before = activity.findViewById(ids[previous]);
            assertEquals(normal[previous], resId(before.getBackground()));
            assertTrue(before.isClickable());
            assertEquals(4, lastCommand(activity));
            previous = color;
        }
    }

    @Test
    public void strengthAndColourAreStoredButNotSentWhileOff() {
        MainActivity activity = launch();
        // The switch is turned off first, and its command is drained on the next line.
        activity.switchImage.performClick();
        lastCommand(activity);
        SeekBar seekBar = activity.findViewById(R.id.seekbar_filter_percent);
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        activity.findViewById(R.id.btn_color_red).performClick();
        assertEquals(39, PreferenceStore.getFilterPercent(app));
        assertEquals(1, PreferenceStore.getFilterColor(app));
        // Both changes are stored, yet no intent reaches the service while protection is off.
        assertEquals(0, lastCommand(activity));
    }

    @Test
    public void notificationToggleStoresItSwapsIconAndSendsCommandFive() {
        MainActivity activity = launch();
        lastCommand(activity);
        activity.noteStatusImage.performClick();
        assertFalse(PreferenceStore.getShowNoteStatus(app));
        assertEquals(R.drawable.ic_setting_off, resId(activity.noteStatusImage.getDrawable()));
        // Turning the notification status off sends command 5.
        assertEquals(5, lastCommand(activity));
        activity.noteStatusImage.performClick();
        assertTrue(PreferenceStore.getShowNoteStatus(app));
        assertEquals(R.drawable.ic_setting_on, resId(activity.noteStatusImage.getDrawable()));
    }

    @Test
    public void usageAccessPromptOpensSettingsAndAGuideThatGoesAfterTenSeconds() {
        denyUsageAccess();
        MainActivity activity = launch();
        Dialog dialog = authorizeDialog();
        dialog.findViewById(R.id.guide_textView_bt_sure).performClick();
        assertFalse(dialog.isShowing());
        // Confirming closes the dialog and opens the system usage-access settings page.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Exactly one floating guide is added over other apps, and running ten seconds of delayed
        // main-looper tasks removes it.
        assertEquals(1, guides().size());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, guides().size());
    }

    @Test
    public void usageAccessPromptComesAtMostOnceInThreeDaysUnlessTheSavedTimeIsAhead() {
        launch();
        assertNull("access granted: no prompt", authorizeDialog());
        denyUsageAccess();
        launch();
        // After this prompt, a relaunch within three days must show none.
        authorizeDialog().findViewById(R.id.guide_textView_bt_cancel).performClick();
        assertNull(authorizeDialog());
        launch();
        assertNull("prompted again within three days", authorizeDialog());
        // 259200000 ms is exactly three days (3 × 24 × 3600 × 1000), so a saved time that old lets
        // the prompt return.
        PreferenceStore.setLastPromptPermissionTime(app, System.currentTimeMillis() - 259200000L);
        launch();
        assertNotNull(authorizeDialog());
        // Cancelling the dialog itself, not through a button, also closes it.
        authorizeDialog().cancel();
        assertNull(authorizeDialog());
        // A saved time one minute in the future does not suppress the prompt.
        PreferenceStore.setLastPromptPermissionTime(app, System.currentTimeMillis() + 60000L);
        launch();
        assertNotNull(authorizeDialog());
    }

    @Test
    public void floatingGuideIsNotAddedTwiceWithin800msAndGoesOnTouchOrBack() throws Exception {
        MainActivity activity = launch();
        // The second call comes within 800 ms of the first, so only one guide is added.
        activity.showFloatingGuide(activity);
        activity.showFloatingGuide(activity);
        assertEquals(1, guides().size());
        guides().get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0, guides().size());
        // The test waits with a real sleep, so another guide can be added after it.
        Thread.sleep(800);
        activity.showFloatingGuide(activity);
        assertEquals(1, guides().size());
        // Idling lets the new guide settle so it can take focus; the back key only reaches a
        // focused view.
        ShadowLooper.idleMainLooper();
        View guide = guides().get(0);
        assertTrue(guide.requestFocus());
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, guides().size());
    }

    @Test
    public void backKeyOffersRateDialogWhoseStarOpensTheStorePage() {
        MainActivity activity = launch();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = activity.rateDialog;
        assertTrue(dialog.isShowing());
        // The first back press offers the rate dialog instead of finishing the activity.
        assertFalse(activity.isFinishing());
        // The five-star image dismisses the dialog, clears rateDialog and opens the store page.
        dialog.findViewById(R.id.rate_5star_img).performClick();
        assertFalse(dialog.isShowing());
        assertNull(activity.rateDialog);
        assertStorePageOpened(activity);
    }

    @Test
    public void backKeyCountsExitsRatesOnZeroThreeAndSixAndStopsAtSeven() {
        MainActivity activity = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Presses 0 to 8: presses 0, 3 and 6 each bring a new rate dialog, and press 1 finishes
        // the activity.
        for (int count = 0; count <= 8; count++) {
            AlertDialog before = activity.rateDialog;
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // A change in the rateDialog reference is the sign that a new dialog appeared.
            assertEquals("count " + count, count == 0 || count == 3 || count == 6, activity.rateDialog != before);
            if (count == 1) {
                assertTrue(activity.isFinishing());
            } else if (count == 3) {
                // The OK button clears rateDialog and opens the store page.
                activity.rateDialog.findViewById(R.id.rate_5star_dialog_ok_sure).performClick();
                assertNull(activity.rateDialog);
                assertStorePageOpened(activity);
            } else if (count == 6) {
                AlertDialog dialog = activity.rateDialog;
                // No thanks closes the dialog and clears rateDialog.
                dialog.findViewById(R.id.rate_5star_dialog_no_thanks).performClick();
                assertFalse(dialog.isShowing());
                assertNull(activity.rateDialog);
            }
        }
        // After all nine presses, prompting is off and the stored chance count is 8.
        assertFalse(PreferenceStore.getPromptRate(app));
        assertEquals(8, PreferenceStore.getPromptRateChanceCount(app));
    }

    @Test
    public void rateDialogOneLaterClosesNeverStopsPromptsRateOpensStore() {
        MainActivity activity = launch();
        // Managed dialog 1 is created once and reused by later showDialog(1) calls, so the same
        // dialog reference is clicked three times.
        activity.showDialog(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.common_lang_later), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling runs the dialog's posted click and dismissal before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Later only closes the dialog; prompting stays on.
        assertTrue(PreferenceStore.getPromptRate(app));
        activity.showDialog(1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button turns rate prompting off.
        assertFalse(PreferenceStore.getPromptRate(app));
        activity.showDialog(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens the store page.
        assertStorePageOpened(activity);
    }

    @Test
    public void appWallIconOpensAppWall() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_app_wall).performClick();
        assertEquals(AppWallListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsButtonOpensSettings() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerShowsOnlyWhenLoadedAndInterstitialShowsAfterAnActionWhenLoaded() {
        MainActivity activity = launch();
        // The banner stays hidden until a load succeeds, and a failed load hides it again.
        assertEquals(View.GONE, activity.bannerAd.getVisibility());
        new BannerAdListener(activity).onAdLoaded();
        assertEquals(View.VISIBLE, activity.bannerAd.getVisibility());
        new BannerAdListener(activity).onAdFailedToLoad(3);
        assertEquals(View.GONE, activity.bannerAd.getVisibility());
        // This click happens before the fake interstitial is installed, so it cannot count as a
        // show.
        activity.findViewById(R.id.btn_color_red).performClick();
        final int[] shown = {0};
        // The fake always reports loaded and counts calls to show instead of displaying anything.
        activity.interstitialAd = new InterstitialAd(activity) {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show() {
                shown[0]++;
            }
        };
        activity.switchImage.performClick();
        activity.findViewById(R.id.btn_color_yellow).performClick();
        activity.noteStatusImage.performClick();
        // Of the three actions after the fake is set, two lead to a show.
        assertEquals(2, shown[0]);
        new InterstitialAdListener(activity).onAdClosed();
        // Closing the interstitial sets the activity's reference to null.
        assertNull(activity.interstitialAd);
    }
}
