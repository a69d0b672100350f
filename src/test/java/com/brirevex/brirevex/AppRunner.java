/*
 * Fills the Flutter store from a properties file, launches MainActivity under Robolectric, starts
 * the AzanService it asked for, and prints every scheduled alarm and posted notification. Each
 * alarm is printed with its request code, trigger time, repeat interval in hours, target class and
 * extras.
 */
package com.brirevex.brirevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import com.brirevex.brirevex.services.AzanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;

/**
 * Starts the app as its launcher does, with the Flutter store from stubs/, and prints the alarms
 * and notifications that it then holds. Left out of the test run; the README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void start() throws Exception {
        Properties values = new Properties();
        // A relative path, so it is resolved against the working directory and the runner has to
        // be started from the module folder.
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/FlutterSharedPreferences.properties"), StandardCharsets.UTF_8)) {
            values.load(in);
        }
        SharedPreferences.Editor store = Host.store();
        for (String key : values.stringPropertyNames()) {
            String value = values.getProperty(key);
            // Only the literal words true and false become booleans; every other value, numbers
            // included, is stored as a string, so a key the app reads with getInt or getLong would
            // throw ClassCastException.
            if (value.equals("true") || value.equals("false")) {
                store.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                store.putString(key, value);
            }
        }
        // commit writes at once, so the store is complete before the activity reads it.
        store.commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the queued main-looper work, which delivers the three broadcasts and the service
        // start.
        Host.idle();
        // Throws AssertionError if AzanService was not the next service the app asked for.
        Host.startNextService(AzanService.class);

        AlarmManager alarmManager = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The interval is shown in whole hours by integer division: 86 400 000 ms prints 24 h
            // and a weekly 604 800 000 ms prints 168 h; one-shot alarms have interval 0 and print
            // no repeat.
            System.out.println("alarm " + shadowOf(alarm.operation).getRequestCode() + " at " + new Date(alarm.triggerAtTime)
                    + (alarm.interval > 0 ? " every " + alarm.interval / 3_600_000 + " h" : "")
                    + " -> " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        }
        NotificationManager notificationManager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists only notifications that are still posted; cancelled ones do not appear.
        for (StatusBarNotification posted : notificationManager.getActiveNotifications()) {
            Notification note = posted.getNotification();
            System.out.println("notification " + posted.getId() + ": " + note.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + note.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
