package net.prireto.protecteyes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the main service whenever a registered broadcast is received.
 */
public class MhmReceiver extends BroadcastReceiver {

    public MhmReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Command 1 makes the service follow the saved switch rather than forcing protection on.
        ServiceStarter.start(context, MainService.commandIntent(context, 1));
    }
}
