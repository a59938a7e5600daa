package net.prireto.protecteyes;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts MainService from outside the app's foreground: from Android 8 on as a foreground
 * service, which MainService enters in onCreate.
 */
class ServiceStarter {

    static void start(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
