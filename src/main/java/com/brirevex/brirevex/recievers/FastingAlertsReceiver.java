/*
 * Sends a weekly reminder the evening before Monday and Thursday fasting and manages the alarms
 * behind it. A broadcast without "notify" checks isFastingAlertsEnabled and either sets two weekly
 * alarms, Sundays and Wednesdays at 21:00, or cancels them. Those alarms come back here with
 * "notify" and a day flag, which shows a notification on the "weekly_fasting_alert" channel. The
 * fields carry state between the notification helpers, so onReceive must store the context before
 * any of them runs.
 */
package com.brirevex.brirevex.recievers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.brirevex.brirevex.R;
import com.brirevex.brirevex.helpers.AzanPreferences;

import java.util.Calendar;

public class FastingAlertsReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive; buildNotification and showFastingNotification read it
     * instead of taking a parameter.
     */
    Context context;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    private void scheduleMondayAlert(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, FastingAlertsReceiver.class);
        intent.putExtra("monday_alert", true);
        intent.putExtra("notify", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3434, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // If today is already Sunday the loop does not move, leaving today's 21:00 for
        // setWeeklyRepeating to check; from Tuesday it advances five days. Seconds and
        // milliseconds keep their current values.
        Calendar mondayCalendar = Calendar.getInstance();
        // Alert the evening before Monday fasting: every Sunday at 9pm.
        while (mondayCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            mondayCalendar.add(Calendar.DATE, 1);
        }
        mondayCalendar.set(Calendar.HOUR_OF_DAY, 21);
        mondayCalendar.set(Calendar.MINUTE, 0);
        setWeeklyRepeating(mondayCalendar, alarmManager, pendingIntent);
    }

    private void scheduleThursdayAlert(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, FastingAlertsReceiver.class);
        intent.putExtra("thursday_alert", true);
        intent.putExtra("notify", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 4552, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Same search for Wednesday: from Friday it advances five days, and on a Wednesday it
        // stays put.
        Calendar thursdayCalendar = Calendar.getInstance();
        // Alert the evening before Thursday fasting: every Wednesday at 9pm.
        while (thursdayCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
            thursdayCalendar.add(Calendar.DATE, 1);
        }
        thursdayCalendar.set(Calendar.HOUR_OF_DAY, 21);
        thursdayCalendar.set(Calendar.MINUTE, 0);
        setWeeklyRepeating(thursdayCalendar, alarmManager, pendingIntent);
    }


    private void setWeeklyRepeating(Calendar calendar, AlarmManager alarmManager, PendingIntent pendingIntent) {
        // On the alert day after 21:00 the first alert is next week's, not an immediate one.
        if (calendar.before(Calendar.getInstance())) {
            // Example: on Sunday at 22:10, today's 21:00 has passed, so the first alert becomes
            // next Sunday at 21:00.
            calendar.add(Calendar.DATE, 7);
        }
        Log.i("Calendar", calendar.getTime().toString());
        // Repeats every seven times INTERVAL_DAY; from KitKat on, repeating alarms are inexact, so
        // the delivery time can drift a little.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
    }

    private void scheduleAllAlerts(Context context) {
        scheduleMondayAlert(context);
        scheduleThursdayAlert(context);
    }

    private void cancelMondayAlert(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, FastingAlertsReceiver.class);
        intent.putExtra("monday_alert", true);
        intent.putExtra("notify", true);
        // Cancelling matches the alarm by target class and request code (3434 here); extras take
        // no part in intent matching, so the rebuilt intent finds the scheduled one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3434, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    private void cancelThursdayAlert(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, FastingAlertsReceiver.class);
        intent.putExtra("thursday_alert", true);
        intent.putExtra("notify", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 4552, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    private void cancelAllAlerts(Context context) {
        cancelMondayAlert(context);
        cancelThursdayAlert(context);
    }

    /**
     * Uses the stored context. The day name is looked up by resource name, "monday" or "thursday",
     * and if that resource is missing getIdentifier returns 0 and getString throws
     * Resources.NotFoundException.
     */
    private void buildNotification(boolean isMonday) {
        String title = context.getResources().getString(R.string.fasting_tomorrow);
        String day = context.getString(context.getResources().getIdentifier(isMonday ? "monday" : "thursday", "string", context.getPackageName()));
        // This channel id must equal the one created in createNotificationChannel, or on Android O
        // and later the notification is not shown.
        notificationBuilder = new NotificationCompat.Builder(context, "weekly_fasting_alert");
        notificationBuilder.setContentTitle(day);
        notificationBuilder.setContentText(title);
        notificationBuilder.setSmallIcon(R.mipmap.launcher_icon);
        // Priority and vibration set here only matter below Android O; from O the channel's
        // importance and vibration pattern apply.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setVibrate(new long[]{500L, 500L, 500L, 500L});
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        RemoteViews notificationCollapsedViewLayout = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout_collapsed);
        notificationCollapsedViewLayout.setTextViewText(R.id.app_name_notification_time, "\u0645\u0633\u0644\u0645 \u0628\u0648\u0643 . ");
        notificationCollapsedViewLayout.setTextViewText(R.id.azan_notification_type_text, title);
        notificationCollapsedViewLayout.setTextViewText(R.id.azan_name, day);
        // The expanded layout repeats the collapsed text, hides the close hint and makes the icon
        // invisible, which unlike GONE keeps its space.
        RemoteViews notificationViewLayout = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);
        notificationViewLayout.setTextViewText(R.id.app_name_notification_time, "\u0645\u0633\u0644\u0645 \u0628\u0648\u0643 . ");
        notificationViewLayout.setTextViewText(R.id.azan_notification_type_text, title);
        notificationViewLayout.setTextViewText(R.id.azan_name, day);
        notificationViewLayout.setViewVisibility(R.id.tap_to_close, View.GONE);
        notificationViewLayout.setViewVisibility(R.id.azan_icon, View.INVISIBLE);
        notificationBuilder.setCustomContentView(notificationCollapsedViewLayout);
        notificationBuilder.setCustomBigContentView(notificationViewLayout);
    }

    /**
     * Needs notificationManager set first. Creating an existing channel again leaves
     * user-changeable settings such as sound and vibration as they were, so these values only take
     * effect the first time.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "weekly_fasting_alert";
            CharSequence name = "Weekly Fasting Alert";
            // Create the NotificationChannel
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.GREEN);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            mChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
            mChannel.setVibrationPattern(new long[]{500L, 500L, 500L, 500L, 500L});
            mChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * The order is required: the manager must be fetched before createNotificationChannel uses it,
     * and buildNotification must fill notificationBuilder before build. The fixed id 987 means a
     * newer fasting alert replaces one still showing.
     */
    private void showFastingNotification(boolean isMonday) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();
        buildNotification(isMonday);
        Notification notification = notificationBuilder.build();
        NotificationManagerCompat.from(context).notify(987, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Alarm broadcasts carry "notify"; any other broadcast reaches the else branch and applies
        // the current preference again. An intent with "notify" but no day flag does nothing.
        if (intent.getBooleanExtra("notify", false)) {
            if (intent.getBooleanExtra("monday_alert", false)) {
                showFastingNotification(true);
            } else if (intent.getBooleanExtra("thursday_alert", false)) {
                showFastingNotification(false);
            }
        } else {
            AzanPreferences azanPreferences = new AzanPreferences(context);
            if (azanPreferences.isFastingAlertsEnabled()) {
                scheduleAllAlerts(context);
            } else {
                cancelAllAlerts(context);
            }
        }


    }
}
