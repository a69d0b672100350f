/*
 * Receives both scheduling requests and the alarms it sets itself, and ignores all of them while
 * azan is disabled in AzanPreferences. A request carrying "time" and "key" (or, after boot, the
 * saved values) sets an exact alarm at that clock time plus a second one ten minutes earlier, and
 * both point back at this receiver. When they fire, the "before_azan" or "open_azan" flag restarts
 * AzanIntentService with the azan key, and "close_azan" stops it.
 */
package com.brirevex.brirevex.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.brirevex.brirevex.helpers.AzanStateStore;
import com.brirevex.brirevex.helpers.AzanPreferences;
import com.brirevex.brirevex.services.AzanIntentService;

import java.util.Calendar;

public class AzanReceiver extends BroadcastReceiver {

    /**
     * Restarts AzanIntentService in its pre-azan mode: "before_azan" marks this start, and the
     * azan key is copied from the alarm that fired.
     */
    private void startBeforeAzanService(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AzanIntentService.class);
        serviceIntent.putExtra("before_azan", true);
        serviceIntent.putExtra("nextAzanKEY", intent.getStringExtra("nextAzanKEY"));
        // Any running instance is stopped first, so the start below begins again with these extras
        // instead of handing them to an instance already in progress.
        if (AzanStateStore.isServiceRunning(AzanIntentService.class, context)) {
            context.stopService(new Intent(context, AzanIntentService.class));
        }
        // From Android O, apps in the background may not start ordinary services, so a foreground
        // start is used, and the service must then call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    private void startOpenAzanService(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AzanIntentService.class);
        serviceIntent.putExtra("nextAzanKEY", intent.getStringExtra("nextAzanKEY"));

        if (AzanStateStore.isServiceRunning(AzanIntentService.class, context)) {
            context.stopService(new Intent(context, AzanIntentService.class));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * Expects nextAzanTime as "HH:mm" in 24-hour form; a part that isn't a number throws
     * NumberFormatException, and a value without ":" throws ArrayIndexOutOfBoundsException. A null
     * time schedules nothing and leaves earlier alarms in place.
     */
    private void scheduleAzanAlarm(Context context, String nextAzanTime, String nextAzanName) {
        if (nextAzanTime != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AzanReceiver.class);
            intent.putExtra("open_azan", true);
            intent.putExtra("nextAzanKEY", nextAzanName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 3423 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call
            // replaces the azan alarm and key set before instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3423, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar alarmTime = Calendar.getInstance();
            alarmTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(nextAzanTime.split(":")[0]));
            alarmTime.set(Calendar.MINUTE, Integer.parseInt(nextAzanTime.split(":")[1]));
            alarmTime.set(Calendar.SECOND, 0);
            // Times already past today move to tomorrow: at 10:00 a time of "04:35" becomes
            // 04:35:00 tomorrow, while "13:10" stays today.
            if (System.currentTimeMillis() > alarmTime.getTimeInMillis()) {
                alarmTime.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Order matters here: scheduleBeforeAzanAlarm moves this same Calendar back ten
            // minutes, so the main alarm must read its time first.
            setAlarmTime(alarmTime, alarmManager, pendingIntent);
            scheduleBeforeAzanAlarm(alarmTime, context, nextAzanName);
        }
    }

    /**
     * Picks the most exact alarm call for each version: setAlarmClock from M also fires in Doze,
     * setExact from KitKat because plain set became inexact there, and set before KitKat is
     * already exact.
     */
    private void setAlarmTime(Calendar alarmTime, AlarmManager alarmManager, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTime.getTimeInMillis(), pendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
        }
    }

    private void scheduleBeforeAzanAlarm(Calendar alarmTime, Context context, String nextAzanName) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AzanReceiver.class);
        intent.putExtra("before_azan", true);
        intent.putExtra("nextAzanKEY", nextAzanName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A separate request code keeps this alarm apart from the main azan alarm; in the example
        // above it fires at 04:25 tomorrow.
        PendingIntent pendingBeforeIntent = PendingIntent.getBroadcast(context, 412, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Ten minutes before the azan
        alarmTime.add(Calendar.MINUTE, -10);
        setAlarmTime(alarmTime, alarmManager, pendingBeforeIntent);
    }

    private void scheduleFromIntent(Context context, Intent intent) {
        String nextAzanTime;
        String nextAzanName;

        // A reboot clears alarms and the boot intent has no time or key, so the last values are
        // read from the file and "flutter."-prefixed keys that Flutter's shared_preferences plugin
        // writes.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            SharedPreferences preferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            nextAzanTime = preferences.getString("flutter.nextAzanTime", null);
            nextAzanName = preferences.getString("flutter.nextAzanKEY", null);
        } else {
            nextAzanTime = intent.getStringExtra("time");
            nextAzanName = intent.getStringExtra("key");
        }
        scheduleAzanAlarm(context, nextAzanTime, nextAzanName);
    }

    public void stopAzanService(Context context) {
        context.stopService(new Intent(context, AzanIntentService.class));
    }

    /**
     * Flags are checked in a fixed order, close before open before before_azan, and an intent with
     * none of them counts as a scheduling request. Nothing happens while azan is disabled, not
     * even stopping the service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AzanPreferences azanPreferences = new AzanPreferences(context);
        if (azanPreferences.isAzanEnabled()) {
            if (intent.getBooleanExtra("close_azan", false)) {
                stopAzanService(context);
            } else if (intent.getBooleanExtra("open_azan", false)) {
                startOpenAzanService(context, intent);
            } else if (intent.getBooleanExtra("before_azan", false)) {
                startBeforeAzanService(context, intent);
            } else {
                scheduleFromIntent(context, intent);
            }
        }
    }
}
