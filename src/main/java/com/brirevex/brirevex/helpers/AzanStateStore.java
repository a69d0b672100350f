/*
 * Two static helpers: one asks the ActivityManager whether a service class is running, and the
 * other stamps the Flutter store with the time of the last hand-off.
 */
package com.brirevex.brirevex.helpers;

import android.app.ActivityManager;
import android.content.Context;

/**
 * What the azan jobs need to know of the running services, and when the next azan was last handed
 * on.
 */
public class AzanStateStore {

    /**
     * Matches on the fully qualified class name; from Android 8, getRunningServices reports only
     * the caller's own services.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records in the Flutter store the moment the next azan is handed to AzanReceiver.
     */
    public static void update(Context context) {
        // Wall-clock milliseconds; apply writes in the background, so a read that follows at once
        // in another process may not see it yet.
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putLong("flutter.lastAzanUpdate", System.currentTimeMillis())
                .apply();
    }
}
