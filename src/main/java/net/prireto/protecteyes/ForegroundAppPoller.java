/*
 * Background thread that samples the foreground package about once a second. It reports installer
 * entry and exit by posting the watcher's hideTask or showTask to its handler, so listener calls
 * run on the handler's thread rather than here. It shares polling, pollThread and isInstaller with
 * InstallerWatcher and ScreenStateReceiver.
 */
package net.prireto.protecteyes;

import android.app.ActivityManager;
import android.content.Context;

class ForegroundAppPoller extends Thread {

    final InstallerWatcher watcher;

    ForegroundAppPoller(InstallerWatcher watcher) {
        super();
        this.watcher = watcher;
    }

    @Override
    public void run() {
        ActivityManager activityManager = (ActivityManager)
                                          watcher.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        while (watcher.polling) {
            // startPolling replaces pollThread and stop() clears it, so an older poller exits here
            // even after polling has been set back to true.
            if (Thread.currentThread() != watcher.pollThread) {
                break;
            }
            try {
                String fgPackage = watcher.getForegroundPackage(activityManager);
                int startIndex = fgPackage.indexOf(InstallerWatcher.installerActivityName);
                if (startIndex >= 0) {
                    // Posts only on a change of state: while isInstaller is already true, further
                    // installer samples post nothing, so the listener fires once per switch.
                    if (!watcher.isInstaller) {
                        watcher.isInstaller = true;
                        // switch to installer
                        watcher.handler.removeCallbacks(watcher.hideTask);
                        watcher.handler.post(watcher.hideTask);
                    }
                } else {
                    if (watcher.isInstaller) {
                        watcher.isInstaller = false;
                        // switch out of installer
                        watcher.handler.removeCallbacks(watcher.showTask);
                        watcher.handler.post(watcher.showTask);
                    }
                }
            } catch (Exception e) { // swallow this exception
            }
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                // exception. swallowed;
            }
        }
    }
}
