/*
 * Builds the ongoing foreground notification that announces the next azan and, when the azan is
 * enabled, sends the same time and key to AzanReceiver. createNotification assigns the
 * notification manager first, then reads the time and key, creates the channel, builds the content
 * and finally sends the broadcast; the private steps depend on that order. Time and key come from
 * the intent extras "time" and "key", or from Flutter's shared preferences when there is no intent
 * or the intent is boot-completed.
 */
package com.brirevex.brirevex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brirevex.brirevex.R;
import com.brirevex.brirevex.helpers.AzanStateStore;
import com.brirevex.brirevex.helpers.AzanPreferences;
import com.brirevex.brirevex.recievers.AzanReceiver;

public class AzanNotificationBuilder {
    private NotificationManager notificationManager;
    private String azanTime;
    private String azanKey;
    private NotificationCompat.Builder builder;
    private Context context;

    public AzanNotificationBuilder(Context context) {
        this.context = context;
    }

    private void buildNotificationContent() {
        String title = "الصلاة";
        String contentText = "قريبا";
        // Title and text need both values; if either is null, the fixed default title and text
        // stay.
        if (azanKey != null && azanTime != null) {
            contentText = "في تمام الساعة " + azanTime;
            // The title is looked up by resource name; for example, key "5" reads the string
            // before_azan_5.
            title = context.getString(context.getResources().getIdentifier("before_azan_" + azanKey, "string", context.getPackageName()));
        }

        builder = new NotificationCompat.Builder(context, "BrireVex_Azan");
        builder.setOngoing(true);
        builder.setContentTitle(title);
        builder.setContentText(contentText);
        builder.setSmallIcon(R.mipmap.launcher_icon);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setVibrate(new long[]{500, 500, 500, 500});

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        Intent azanReceiver = new Intent(context, AzanReceiver.class);
        // Request code 152 and an AzanReceiver intent match the close intent in AzanIntentService.
        // With flag 0, an existing matching PendingIntent is returned with its stored extras
        // unchanged.
        PendingIntent offPendingIntent = PendingIntent.getBroadcast(context, 152, azanReceiver, 0);
        builder.setContentIntent(offPendingIntent);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("BrireVex_Azan", "Muslim Book Azan", importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500});
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);
        }
    }


    private void sendAzanBroadcast() {
        if (new AzanPreferences(context).isAzanEnabled()) {
            Intent intent = new Intent(context, AzanReceiver.class);
            Bundle bundle = new Bundle();
            bundle.putString("time", azanTime);
            bundle.putString("key", azanKey);
            intent.putExtras(bundle);
            // AzanStateStore is updated before the broadcast goes out.
            AzanStateStore.update(context);
            context.sendBroadcast(intent);
        }
    }

    public Notification createNotification(Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        readIntentExtras(intent);
        createNotificationChannel();
        buildNotificationContent();
        Notification note = builder.build();
        sendAzanBroadcast();
        return note;
    }

    public void readIntentExtras(Intent intent) {
        Log.i("arrived Azan","1");
        if (intent != null) {
            Log.i("arrived Azan","2");
        }
        // A null intent or a boot-completed intent carries no extras, so the next azan is read
        // from the saved Flutter preferences, where either value may be null. The log marks "5"
        // for a null intent, "3" for boot and "4" for extras.
        if (intent == null || (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))) {
            Log.i("arrived Azan", intent == null ? "5" : "3");
            SharedPreferences prefs = context.getSharedPreferences(
                    "FlutterSharedPreferences", Context.MODE_PRIVATE);
            azanTime = prefs.getString("flutter.nextAzanTime", null);
            azanKey = prefs.getString("flutter.nextAzanKEY", null);

        } else {
            Log.i("arrived Azan","4"+intent.getStringExtra("time") + intent.getStringExtra("key"));
            azanTime = intent.getStringExtra("time");
            azanKey = intent.getStringExtra("key");
        }
    }
}
