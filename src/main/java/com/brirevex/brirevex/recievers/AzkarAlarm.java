/*
 * Keeps two daily inexact alarms, at 08:00 and 17:00, aimed back at this receiver. Every broadcast
 * it gets reschedules both; a broadcast carrying "fire_azkar_pop_up", which both alarms do, first
 * constructs an AzkarPopup.
 */
package com.brirevex.brirevex.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brirevex.brirevex.services.AzkarPopup;

import java.util.Calendar;

public class AzkarAlarm extends BroadcastReceiver {

    private void scheduleAzkarAlarms(Context context) {
        Log.d("azkarCalender ", "azkar calendar 3");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AzkarAlarm.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fire_azkar_pop_up", true);
        // Both alarms share one intent, so only the request codes 4510 and 4511 keep them as two
        // PendingIntents; with FLAG_UPDATE_CURRENT, scheduling again replaces each existing alarm
        // instead of adding more.
        PendingIntent morningAlarmIntent = PendingIntent.getBroadcast(context, 4510, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent nightAlarmIntent = PendingIntent.getBroadcast(context, 4511, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleMorningAzkar(alarmManager, morningAlarmIntent);
        scheduleEveningAzkar(alarmManager, nightAlarmIntent);
    }

    public void scheduleEveningAzkar(AlarmManager alarmManager, PendingIntent pendingIntent) {
        Calendar mCalendar = Calendar.getInstance();
        // Only the hour is compared: from 17:00 onward the first alarm is tomorrow's 17:00, and
        // before that it is today's, so at 09:30 it is today at 17:00.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 17) {
            mCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        mCalendar.set(Calendar.HOUR_OF_DAY, 17);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        Log.d("azkarCalender ", "azkar calendar eveing" + mCalendar.getTime().toString());
        // Inexact repeating lets the system shift delivery to batch alarms, so the popup can come
        // somewhat after 17:00.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public void scheduleMorningAzkar(AlarmManager alarmManager, PendingIntent pendingIntent) {
        Calendar mCalendar = Calendar.getInstance();
        // At 09:30 the hour 9 is at least 8, so the first morning alarm moves to tomorrow at
        // 08:00; at 07:59 it stays today.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 8) {
            mCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        mCalendar.set(Calendar.HOUR_OF_DAY, 8);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        Log.d("azkarCalender ", "azkar calendar morning" + mCalendar.getTime().toString());
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("azkarCalender ", "azkar calendar 1");
        if (intent != null && intent.getExtras() != null && intent.getBooleanExtra("fire_azkar_pop_up", false)) {
           new AzkarPopup(context);
        }
        Log.d("azkarCalender ", "azkar calendar 2");
        scheduleAzkarAlarms(context);
    }
}
