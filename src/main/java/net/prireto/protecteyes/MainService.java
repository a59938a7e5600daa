/*
 * Foreground service that keeps the tint overlay and the installer watcher going and shows an
 * on/off status notification. Intents built by commandIntent carry an integer under commandKey,
 * which onStartCommand turns into start, stop, recolour or notification reconcile. startProtection
 * and stopProtection drive ScreenFilterOverlay and InstallerWatcher together and then adjust the
 * notification, whose one field every notification helper shares. As the watcher's
 * OverlayListener, the service takes the overlay away while the installer is in front and puts it
 * back afterwards.
 */
package net.prireto.protecteyes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

public class MainService extends Service implements InstallerWatcher.OverlayListener {

    public static String commandKey = "command";

    private ScreenFilterOverlay overlay = null;
    private InstallerWatcher watcher = null;
    private Notification notification = null;

    /**
     * Builds an explicit intent for this service that carries one of the command numbers handled
     * in onStartCommand.
     */
    public static Intent commandIntent(Context context, int command) {
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra(commandKey, command);
        return intent;
    }

    /**
     * Build and show the status-bar notification on pre-Oreo devices.
     */
    @SuppressWarnings("deprecation")
    private void showLegacyNotification(boolean enabled) {
        // A notification already shown is taken down first, which also ends foreground state until
        // startForeground below.
        if (notification != null) {
            removeNotification();
            notification = null;
        }
        Intent openIntent = new Intent(this, MainActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Tapping the notification opens MainActivity and, if it already exists, reorders it to
        // the front.
        PendingIntent pending = PendingIntent.getActivity(this, 0, openIntent, 0);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_layout);
        views.setTextViewText(R.id.text_status, getString(
                enabled ? R.string.status_on : R.string.status_off));
        notification = new Notification(
                R.drawable.ic_launcher_small, "", System.currentTimeMillis());
        notification.contentView = views;
        notification.contentIntent = pending;
        // FLAG_NO_CLEAR keeps the notification through clear-all, and reusing id 2 in every
        // startForeground call replaces the same notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(2, notification);
    }

    /**
     * Build and show the status-bar notification on Android Oreo and above.
     */
    private void showChannelNotification(boolean enabled) {
        if (notification != null) {
            removeNotification();
            notification = null;
        }
        String channelId = "net.prireto.protecteyes";
        String channelName = "Channel 1";
        // Creating a channel whose id already exists does not change its importance or light
        // settings, so repeated calls keep the first settings.
        NotificationChannel channel = new NotificationChannel(
                channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        Intent openIntent = new Intent(this, MainActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pending = PendingIntent.getActivity(this, 0, openIntent, 0);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_layout);
        views.setTextViewText(R.id.text_status, getString(
                enabled ? R.string.status_on : R.string.status_off));
        notification = new Notification.Builder(this)
                .setChannelId(channelId)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setContentIntent(pending)
                .setCustomContentView(views)
                .setOngoing(true)
                .build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(2, notification);
    }

    private void refreshOverlay() {
        // Takes effect only while the overlay is attached; the percent and colour are read again
        // from PreferenceStore.
        overlay.updateColor();
    }

    /**
     * Changes only a notification that already exists: the status text is set to on or off, and
     * startForeground with the same id reposts it.
     */
    private void updateNotificationText(boolean enabled) {
        if (notification != null) {
            String label = getString(enabled ? R.string.status_on : R.string.status_off);
            notification.contentView.setTextViewText(R.id.text_status, label);
            startForeground(2, notification);
        }
    }

    private void removeNotification() {
        stopForeground(true);
        notification = null;
    }

    /**
     * Runs once from onCreate. The watcher gets this service as both context and listener, and
     * both objects live until onDestroy releases them.
     */
    private void initComponents() {
        overlay = new ScreenFilterOverlay(this);
        watcher = new InstallerWatcher(this, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Oreo+ requires the notification to be posted immediately.
            showNotification(PreferenceStore.getSwitchState(this));
        }
    }

    /**
     * Stops the watcher and hides the overlay. The notification then keeps the off text if
     * ShowNoteStatus is set; otherwise it is removed along with foreground state.
     */
    private void stopProtection() {
        watcher.stop();
        overlay.hide();
        if (PreferenceStore.getShowNoteStatus(this)) {
            updateNotificationText(false);
        } else {
            removeNotification();
        }
    }

    /**
     * Repeated calls leave the watcher and overlay unchanged, since start returns early while
     * running and show returns early while attached. A missing notification is created with the on
     * text, and an existing one is only relabelled.
     */
    private void startProtection() {
        watcher.start();
        overlay.show();
        if (notification == null) {
            showNotification(true);
        } else {
            updateNotificationText(true);
        }
    }

    /**
     * Shows or removes the status notification while the switch is off.
     */
    private void reconcileState() {
        boolean showNote = PreferenceStore.getShowNoteStatus(this);
        boolean toggleOn = PreferenceStore.getSwitchState(this);
        // With the switch on, nothing changes here; the notification is left to startProtection.
        if (!toggleOn) {
            if (showNote) {
                if (notification == null) {
                    showNotification(false);
                }
            } else {
                removeNotification();
            }
        }
    }

    //------------------------------------------------------------------------------------------------------//
    //
    //  overlay listener
    //
    //------------------------------------------------------------------------------------------------------//

    @Override
    public void onInstallerForeground() {
        // Runs on the main thread because the watcher posts this call. setVisible(false) removes
        // the view but keeps the overlay attached, so onInstallerBackground can add it back.
        Toast.makeText(getApplicationContext(), getString(R.string.prompt_when_install_app),
                Toast.LENGTH_LONG).show();
        overlay.setVisible(false);
    }

    //------------------------------------------------------------------------------------------------------//
    //
    //  public methods
    //
    //------------------------------------------------------------------------------------------------------//

    public void showNotification(boolean enabled) {
        // Both paths replace any current notification and make the service foreground with the new
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotification(enabled);
        } else {
            showLegacyNotification(enabled);
        }
    }

    @Override
    public void onInstallerBackground() {
        // Does nothing while the overlay is not attached, for example after stopProtection has
        // hidden it.
        overlay.setVisible(true);
    }

    //------------------------------------------------------------------------------------------------------//
    //
    //  override methods
    //
    //------------------------------------------------------------------------------------------------------//

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is controlled only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initComponents();
    }

    @Override
    public void onDestroy() {
        // The notification is removed first. The overlay and watcher are released only if they
        // were created, and their fields are then nulled.
        removeNotification();
        if (overlay != null) {
            overlay.release();
            overlay = null;
        }
        if (watcher != null) {
            watcher.release();
            watcher = null;
        }
        // Start the service again after this instance is destroyed.
        ServiceStarter.start(this, commandIntent(this, 1));
        super.onDestroy();
    }

    /**
     * Called each time startService(Intent) is invoked.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // System restarted us after kill with START_STICKY.
            // Resume only if the switch was left ON.
            if (PreferenceStore.getSwitchState(this)) {
                startProtection();
            } else {
                reconcileState();
            }
            return START_STICKY;
        }
        // 1: start per saved switch, 2: turn on, 3: turn off, 4: refresh color, 5: update notification
        int command = intent.getIntExtra(commandKey, 1);
        switch (command) {
            case 1:
                if (PreferenceStore.getSwitchState(this)) {
                    startProtection();
                } else {
                    reconcileState();
                }
                break;
            case 2:
                startProtection();
                break;
            case 3:
                stopProtection();
                break;
            case 4:
                refreshOverlay();
                break;
            case 5:
                reconcileState();
                break;
        }
        // START_STICKY: if the system kills the service, it will restart it
        // and deliver a null intent, which keeps the filter alive.
        return START_STICKY;
    }
}
