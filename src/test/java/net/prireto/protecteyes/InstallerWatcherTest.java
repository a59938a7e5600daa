/*
 * Robolectric tests check that InstallerWatcher notices the package installer in front, lifts
 * MainService's tint while it stays there and restores the tint when it leaves. Fake foreground
 * state comes from two sources: setFront replaces the shadow ActivityManager's process list, and
 * addUsage adds records to the shadow UsageStatsManager. The poller runs on its own thread and
 * posts results to the main looper. Tests therefore wait with awaitMain, which sleeps and idles
 * the looper in turns. They then sleep again and idle once more to show that no second callback
 * arrives.
 */
package net.prireto.protecteyes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class InstallerWatcherTest {

    /**
     * getForegroundPackage reports this package as installerActivityName rather than as the
     * package name itself, as the foreground test expects.
     */
    private static final String INSTALLER = "com.android.packageinstaller";
    private static final String BROWSER = "com.example.browser";

    private final Context app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    /**
     * The counters are one-element arrays so the anonymous listener can increment them; JUnit
     * builds a fresh test instance per test, so each test starts both at zero.
     */
    private final int[] hides = {0};
    private final int[] shows = {0};
    private final InstallerWatcher.OverlayListener counter = new InstallerWatcher.OverlayListener() {
        @Override
        public void onInstallerForeground() {
            hides[0]++;
        }

        @Override
        public void onInstallerBackground() {
            shows[0]++;
        }
    };

    /**
     * Builds a process with pid 1 that owns only the given package; importance and processState
     * are both set because the foreground test shows that foreground importance in state 4 is not
     * enough.
     */
    private static RunningAppProcessInfo process(String packageName, int importance, int state) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(packageName, 1, new String[] {packageName});
        info.importance = importance;
        info.processState = state;
        return info;
    }

    /** Two processes are visible: this app's in the background and the given one on top (state 2). */
    private void setFront(String packageName) {
        // Each call replaces the whole list, so a later setFront switches the front app without
        // clearing anything first.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                process(app.getPackageName(), RunningAppProcessInfo.IMPORTANCE_CACHED, 10),
                process(packageName, RunningAppProcessInfo.IMPORTANCE_FOREGROUND, 2)));
    }

    private static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, idling the main looper each round so
        // tasks posted by the poller thread actually run; the final assert fails the test if the
        // condition never became true.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void addUsage(String packageName, long lastTimeUsed) {
        // First, last and last-used times all equal the given instant, so records differ only by
        // recency; in the foreground test the newer installer record (1 s old) beats the browser's
        // (5 s old).
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(lastTimeUsed)
                        .setLastTimeStamp(lastTimeUsed).setLastTimeUsed(lastTimeUsed).build());
    }

    @Test
    public void installerInFrontLiftsTheTintWithAToastUntilItLeavesEvenAcrossScreenOffAndOn() throws Exception {
        setFront(BROWSER);
        // Command 1 with the browser in front shows the tint and starts the watcher inside the
        // service.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, MainService.commandIntent(app, 1))
                .create().startCommand(0, 1);
        assertNotNull(MainServiceTest.overlay(app));
        setFront(INSTALLER);
        // Only the poller thread can remove the overlay here, so the test waits rather than
        // checking at once.
        awaitMain(() -> MainServiceTest.overlay(app) == null);
        assertEquals(app.getString(R.string.prompt_when_install_app), ShadowToast.getTextOfLatestToast());
        // Screen off and back on stops and restarts polling; the 1.5 s sleeps give the new poller
        // time to see the installer still in front, and the single toast proves it does not hide a
        // second time.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no second hide", 1, ShadowToast.shownToastCount());
        // Leaving the installer restores the tint, and after a further wait it is still present,
        // so no late hide undoes it.
        setFront(BROWSER);
        awaitMain(() -> MainServiceTest.overlay(app) != null);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(MainServiceTest.overlay(app));
        service.destroy();
    }

    @Test
    public void foregroundPackageComesFromUsageStatsOrFromTheTopProcess() {
        InstallerWatcher watcher = new InstallerWatcher(app, counter);
        // With no usage records and no process list yet, the empty string stands for an unknown
        // foreground app.
        assertEquals("no usage stats", "", watcher.getForegroundPackage(activityManager));
        long now = System.currentTimeMillis();
        addUsage(BROWSER, now - 5000);
        addUsage(INSTALLER, now - 1000);
        assertEquals(InstallerWatcher.installerActivityName, watcher.getForegroundPackage(activityManager));
        // Once a process list exists, the process in state 2 wins: the browser is returned though
        // the usage stats still favour the installer.
        setFront(BROWSER);
        assertEquals(BROWSER, watcher.getForegroundPackage(activityManager));
        setFront(INSTALLER);
        assertEquals(InstallerWatcher.installerActivityName, watcher.getForegroundPackage(activityManager));
        // The installer has foreground importance but state 4, so no process qualifies, and the
        // empty result shows the usage stats are not used as a fallback here.
        shadowOf(activityManager).setProcesses(Arrays.asList(process(app.getPackageName(), RunningAppProcessInfo.IMPORTANCE_CACHED, 10),
                process(INSTALLER, RunningAppProcessInfo.IMPORTANCE_FOREGROUND, 4)));
        assertEquals("no process in state 2", "", watcher.getForegroundPackage(activityManager));
    }

    @Test
    public void pollerPostsHideOnceOnEnteringTheInstallerAndShowOnceOnLeaving() throws Exception {
        InstallerWatcher watcher = new InstallerWatcher(app, counter);
        setFront(INSTALLER);
        // The installer is already in front when polling starts, so the first poll must post a
        // hide.
        assertTrue(watcher.start());
        awaitMain(() -> hides[0] == 1);
        // The extra wait and idle check that hides are sent only on entering the installer, not on
        // every poll while it stays in front.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, hides[0]);
        setFront(BROWSER);
        awaitMain(() -> shows[0] == 1);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shows[0]);
        assertEquals(1, hides[0]);
        // A task the poller posts just after release's removals must not reach the dropped listener.
        android.os.Handler handler = watcher.handler;
        Runnable hide = watcher.hideTask;
        watcher.release();
        handler.post(hide);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, hides[0]);
    }

    @Test
    public void screenOffStopsPollingScreenOnRestartsItAndAfterStopBroadcastsAreIgnored() throws Exception {
        InstallerWatcher watcher = new InstallerWatcher(app, counter);
        watcher.start();
        // The first thread is kept so the test can prove it really ends after screen-off.
        Thread first = watcher.pollThread;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(watcher.polling);
        // join waits up to 3 s for the poller thread to exit.
        first.join(3000);
        assertFalse(first.isAlive());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(watcher.polling);
        // The first thread has died, so a live pollThread here must be a new thread started by
        // screen-on.
        assertTrue(watcher.pollThread.isAlive());
        watcher.stop();
        // A fresh ScreenStateReceiver is driven by hand to show that a screen-on after stop does
        // not restart polling, and stop leaves pollThread null.
        new ScreenStateReceiver(watcher).onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(watcher.polling);
        assertNull(watcher.pollThread);
    }
}
