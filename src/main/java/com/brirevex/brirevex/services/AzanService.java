/*
 * Runs as a foreground service under ID 162, with a notification that AzanNotificationBuilder
 * builds from each start intent. START_REDELIVER_INTENT has the system hand the last intent back
 * after the process is killed, so the time and key are read again.
 */
package com.brirevex.brirevex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AzanService extends Service {
    private AzanNotificationBuilder notificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationBuilder = new AzanNotificationBuilder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("arrived Azan","onStartCommand");
        startForeground(162, notificationBuilder.createNotification(intent));
        return START_REDELIVER_INTENT;
    }
}
