/*
 * Launches MainActivity with a stored next azan and fasting alerts on, then checks the posted
 * next-prayer notification and that every daily, weekly and azan alarm exists.
 */
package com.brirevex.brirevex;

import static com.brirevex.brirevex.Host.alarm;
import static com.brirevex.brirevex.Host.idle;
import static com.brirevex.brirevex.Host.notification;
import static com.brirevex.brirevex.Host.startNextService;
import static com.brirevex.brirevex.Host.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;

import com.brirevex.brirevex.services.AzanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSetsTheNextAzanAndEveryDailyAndWeeklyAlarm() {
        // Key "4" should yield the Maghrib title; 23:59 keeps the time ahead of now on nearly
        // every run. Fasting alerts are off by default, so they are switched on here to get their
        // alarms.
        store().putString("flutter.nextAzanTime", "23:59").putString("flutter.nextAzanKEY", "4")
                .putBoolean("flutter.fasting_alerts_enabled", true).commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The notification appears only once AzanService actually runs, so the test starts it as
        // the system would.
        startNextService(AzanService.class);

        assertEquals("صلاة المغرب", notification(162).extras.getString(Notification.EXTRA_TITLE));
        // Codes checked: 3423 azan and 412 early reminder, 4510 and 4511 azkar at 8 and 17, 524353
        // and 52433 competitions at 11 and 19, and 3434 and 4552 fasting on Sunday and Wednesday.
        for (int requestCode : new int[]{3423, 412, 4510, 4511, 524353, 52433, 3434, 4552}) {
            assertNotNull("alarm " + requestCode, alarm(requestCode));
        }
    }
}
