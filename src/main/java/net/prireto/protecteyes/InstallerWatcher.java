/*
 * Detects when the package installer is in the foreground and tells an OverlayListener when it
 * appears and when it leaves. start() registers a ScreenStateReceiver for screen on and off and
 * starts a ForegroundAppPoller. The receiver pauses polling while the screen is off and starts a
 * new poller when it comes back on. The poller calls getForegroundPackage and posts hideTask or
 * showTask to handler. stop() undoes start(), and release() stops and then drops the context,
 * listener, handler and tasks.
 */
package net.prireto.protecteyes;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class InstallerWatcher {

    public interface OverlayListener {

        /**
         * Called when user reaches installer activity window.
         * Usually overlay should be turned off.
         */
        void onInstallerForeground();

        /**
         * Called when user switches out of installer activity window.
         * Usually overlay is turned on.
         */
        void onInstallerBackground();
    }

    /**
     * A foreground package that starts with this prefix is reported as installerActivityName, so
     * the poller's single indexOf test covers every API path.
     */
    public static String installerPackage = "com.android.packageinstaller";
    public static String installerActivityName = "com.android.packageinstaller.packageinstalleractivity";

    Context context = null;
    OverlayListener listener = null;
    private BroadcastReceiver screenReceiver = null;
    boolean running = false;
    /**
     * new Handler() binds to the looper of the thread that runs the constructor, so listener calls
     * posted by the poll thread run on that thread.
     */
    Handler handler = null;
    Thread pollThread = null;
    volatile boolean polling = false;
    /**
     * Kept here rather than in the poll thread, so a poller started on SCREEN_ON goes on from the
     * state the last one left.
     */
    volatile boolean isInstaller = false;
    Runnable hideTask = new HideOverlayTask(this);
    Runnable showTask = new ShowOverlayTask(this);

    public InstallerWatcher(Context context, OverlayListener listener) {
        this.context = context;
        this.listener = listener;
        this.handler = new Handler();
    }

    /**
     * Before Lollipop it returns the lowercased class name of the top activity; otherwise it
     * returns a package name, replaced by installerActivityName for the installer. It returns an
     * empty string when nothing is found, which the poller treats as being outside the installer.
     * Exceptions, such as get(0) on an empty task list, reach the poller, which ignores them.
     */
    @SuppressLint("NewApi")
    final String getForegroundPackage(ActivityManager activityManager) {
        String packageName = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> runTaskInfo = activityManager.getRunningTasks(1);
            ComponentName componentTopActivity = runTaskInfo.get(0).topActivity;
            packageName = componentTopActivity.getClassName().toLowerCase();
        } else {
            List<RunningAppProcessInfo> runningProcessInfo = activityManager.getRunningAppProcesses();
            // When the list is null or has at most one entry, usage statistics for the last minute
            // (time - 60000 ms up to time) are used instead.
            if (runningProcessInfo == null || runningProcessInfo.size() <= 1) {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService(
                                            Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,  time - 1000 * 60, time);
                if (appList == null)
                    return packageName;
                // The map is keyed by lastTimeUsed, so lastKey is the most recently used app, and
                // of two stats with equal times the later one in appList wins. Example: a launcher
                // at 1000 and the installer at 1500 give lastKey 1500, whose package is then
                // mapped to installerActivityName.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                if (appList != null && appList.size() > 0) {
                    for (UsageStats usageStats : appList) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (mySortedMap != null && !mySortedMap.isEmpty()) {
                        packageName = mySortedMap.get(
                                          mySortedMap.lastKey()).getPackageName();
                        if (packageName.toLowerCase().startsWith(installerPackage)) {
                            packageName = installerActivityName;
                        }
                    }
                }
            } else {
                RunningAppProcessInfo foregroundRunningInfo = null;
                Field pState = null;
                try {
                    // processState is read by reflection. If the lookup fails, pState stays null,
                    // getInt throws inside the loop, state stays 0, no process is chosen, and the
                    // empty string is returned.
                    pState = RunningAppProcessInfo.class.getDeclaredField(
                                 "processState");
                } catch (Exception ex) {
                }
                List<RunningAppProcessInfo> tasks = activityManager
                                                    .getRunningAppProcesses();
                // Takes the first process that has IMPORTANCE_FOREGROUND and a processState of 2;
                // the first entry of its pkgList is used as the foreground package.
                for (RunningAppProcessInfo app : tasks) {
                    if (app.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        continue;
                    }
                    int state = 0;
                    try {
                        state = pState.getInt(app);
                    } catch (Exception ex) {
                    }
                    if (state == 2) {
                        foregroundRunningInfo = app;
                        break;
                    }
                }
                if (foregroundRunningInfo == null) {
                    return packageName;
                }
                String[] packages = foregroundRunningInfo.pkgList;
                if (packages == null || packages.length <= 0) {
                    return packageName;
                }
                packageName = packages[0];
                if (!packageName.startsWith(installerPackage)) {
                    return packageName;
                }
                packageName = installerActivityName;
            }
        }
        return packageName;
    }

    /**
     * polling and pollThread are set before start(), so the new thread's loop condition and
     * identity check both pass. It returns false only if start() throws.
     */
    final boolean startPolling() {
        polling = true;
        pollThread = new ForegroundAppPoller(this);
        try {
            pollThread.start();
            return true;
        } catch (Exception e) { // thread start fail to swallow
        }
        return false;
    }

    //------------------------------------------------------------------------------------------------------//
    //
    //  public methods
    //
    //------------------------------------------------------------------------------------------------------//
    public void release() {
        // stop() must run while handler, context and the tasks are still set, because it uses all
        // of them.
        stop();
        handler = null;
        showTask = null;
        hideTask = null;
        listener = null;
        context = null;
    }

    public boolean start() {
        if (running)
            return true;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver(this);
        context.registerReceiver(screenReceiver, intentFilter);
        running = startPolling();
        return running;
    }

    public void stop() {
        if (!running)
            return;
        handler.removeCallbacks(hideTask);
        handler.removeCallbacks(showTask);
        context.unregisterReceiver(screenReceiver);
        screenReceiver = null;
        // Clearing pollThread and polling makes the poller leave its loop at the next check,
        // within about a second; the thread is neither interrupted nor joined.
        pollThread = null;
        polling = false;
        running = false;
    }
}
