/*
 * A started, unbound service whose lifetime follows the status notification. Each start command
 * shows the notification again through NotificationUtils, and destruction cancels it by
 * NOTIFICATION_ID_STATUS. The static SERVICE_STARTED flag follows onCreate and onDestroy, so
 * callers can avoid repeated starts without binding.
 */
package com.garvivex.core.xServices;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.garvivex.core.xUtils.NotificationUtils;

/**
 * Keeps the ongoing status notification up while the user is logged in: HomeActivity starts it,
 * and logout stops it, which takes the notification away. Tapping the notification opens the app
 * through SplashActivity.
 */
public class XNotificationService extends Service {

    /**
     * True from the service's creation until it is destroyed, so Home starts it only once.
     */
    public static boolean SERVICE_STARTED = false;

    public static Intent getServiceIntent(Context context) {
        return new Intent(context, XNotificationService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SERVICE_STARTED = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, including a sticky restart, so the notification is shown again each
        // time.
        new NotificationUtils(this).showStatusNotification();
        // Restarted by the system after being killed, so the notification comes back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NotificationUtils.NOTIFICATION_ID_STATUS);
        }
        // Reset so that a later login starts the service again.
        SERVICE_STARTED = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it works only through start and stop.
        return null;
    }
}
