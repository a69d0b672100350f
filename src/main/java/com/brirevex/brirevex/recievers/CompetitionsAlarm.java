/*
 * Schedules two daily inexact alarms back to this receiver, at 11:00 and 19:00, each carrying
 * "fire_competition_ui". Every broadcast re-arms both, and one with that flag first constructs a
 * CompetitionPopupService.
 */
package com.brirevex.brirevex.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brirevex.brirevex.services.CompetitionPopupService;

import java.util.Calendar;

public class CompetitionsAlarm extends BroadcastReceiver {

    private void scheduleCompetitionAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CompetitionsAlarm.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fire_competition_ui", true);
        // Request codes 524353 and 52433 make the two otherwise equal intents into separate
        // PendingIntents, and FLAG_UPDATE_CURRENT makes re-arming replace them rather than
        // duplicate them.
        PendingIntent morningAlarmIntent = PendingIntent.getBroadcast(context, 524353, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent nightAlarmIntent = PendingIntent.getBroadcast(context, 52433, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleMorningCompetition(alarmManager, morningAlarmIntent);
        scheduleEveningCompetition(alarmManager, nightAlarmIntent);
    }

    public void scheduleEveningCompetition(AlarmManager alarmManager, PendingIntent pendingIntent) {
        Calendar mCalendar = Calendar.getInstance();
        // Whole-hour check: at 20:15 the hour is 20, so the first evening alarm is tomorrow at
        // 19:00; at 18:59 it is today at 19:00.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 19) {
            mCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        mCalendar.set(Calendar.HOUR_OF_DAY, 19);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public void scheduleMorningCompetition(AlarmManager alarmManager, PendingIntent pendingIntent) {
        Calendar mCalendar = Calendar.getInstance();
        // Same rule for 11:00: any time from 11:00 on puts the first morning alarm on the next
        // day.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 11) {
            mCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        mCalendar.set(Calendar.HOUR_OF_DAY, 11);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        Log.d("CompetitionFire", "arrived 6" + mCalendar.getTime().toString());
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the flag only re-arms the alarms.
        if (intent != null && intent.getExtras() != null && intent.getBooleanExtra("fire_competition_ui", false)) {
            new CompetitionPopupService(context);
        }
        scheduleCompetitionAlarms(context);
    }
}
