/*
 * Sends broadcasts straight to AzanReceiver and checks the azan alarm (3423) and the early alarm
 * (412). It covers an explicit time and key, a time already passed, a reboot that reads the
 * Flutter store, and the azan switch turned off.
 */
package com.brirevex.brirevex.recievers;

import static com.brirevex.brirevex.Host.alarm;
import static com.brirevex.brirevex.Host.app;
import static com.brirevex.brirevex.Host.idle;
import static com.brirevex.brirevex.Host.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AzanReceiverTest {

    private static void send(Intent intent) {
        // setClass makes the intent explicit and keeps any action already set, such as the boot
        // action.
        app().sendBroadcast(intent.setClass(app(), AzanReceiver.class));
        idle();
    }

    /**
     * Works in seconds because the alarms are compared at second precision; setting SECOND to 0
     * leaves milliseconds in place, and the division drops them. Adding days first lets the month
     * roll over, so at(0, 0, 1) is the coming midnight.
     */
    private static long at(int hour, int minute, int daysLater) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, daysLater);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * The early alarm is 600 s before the azan: a 23:59 azan gives 23:49.
     */
    private static void assertAlarms(long azanSeconds, String key) {
        ScheduledAlarm azan = alarm(3423);
        ScheduledAlarm early = alarm(412);
        assertEquals(azanSeconds, azan.triggerAtTime / 1000);
        assertEquals(azanSeconds - 600, early.triggerAtTime / 1000);
        Intent azanIntent = shadowOf(azan.operation).getSavedIntent();
        // The azan alarm carries open_azan and the key as nextAzanKEY; the early alarm carries
        // before_azan.
        assertTrue(azanIntent.getBooleanExtra("open_azan", false));
        assertEquals(key, azanIntent.getStringExtra("nextAzanKEY"));
        assertTrue(shadowOf(early.operation).getSavedIntent().getBooleanExtra("before_azan", false));
    }

    @Test
    public void timeAndKeySetTheAzanAlarmAndTheEarlyAlarmTenMinutesBefore() {
        // 23:59 is still ahead of now on nearly every run, so the alarm stays on today.
        send(new Intent().putExtra("time", "23:59").putExtra("key", "2"));

        assertAlarms(at(23, 59, 0), "2");
    }

    @Test
    public void aTimeAlreadyPassedTodayGoesToTomorrow() {
        // 00:00 has always passed by the time the test runs, so the alarm moves to the next day.
        send(new Intent().putExtra("time", "00:00").putExtra("key", "1"));

        assertAlarms(at(0, 0, 1), "1");
    }

    @Test
    public void bootReadsTheNextAzanFromTheFlutterStore() {
        store().putString("flutter.nextAzanTime", "23:58").putString("flutter.nextAzanKEY", "5").commit();

        // The boot intent carries no time or key, so the receiver reads them from the store.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertAlarms(at(23, 58, 0), "5");
    }

    @Test
    public void withAzanOffEveryExtraIsIgnored() {
        // With the switch off, all three kinds of intent below must leave no alarm and neither
        // start nor stop a service.
        store().putBoolean("flutter.azan_enabled", false).commit();

        send(new Intent().putExtra("time", "23:59").putExtra("key", "2"));
        send(new Intent().putExtra("open_azan", true).putExtra("nextAzanKEY", "2"));
        send(new Intent().putExtra("close_azan", true));

        assertNull(alarm(3423));
        assertNull(alarm(412));
        assertNull(shadowOf(app()).getNextStartedService());
        assertNull(shadowOf(app()).getNextStoppedService());
    }
}
