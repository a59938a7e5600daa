/*
 * For a running InstallerWatcher, pauses the installer poll while the screen is off and resumes it
 * when the screen comes back on. Clearing polling and pollThread makes the current poller exit,
 * and startPolling replaces pollThread so any older poller exits too.
 */
package net.prireto.protecteyes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class ScreenStateReceiver extends BroadcastReceiver {

    final InstallerWatcher watcher;

    ScreenStateReceiver(InstallerWatcher watcher) {
        super();
        this.watcher = watcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!watcher.running)
            return;
        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
            watcher.polling = false;
            watcher.pollThread = null;
        } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
            watcher.startPolling();
        }
    }
}
