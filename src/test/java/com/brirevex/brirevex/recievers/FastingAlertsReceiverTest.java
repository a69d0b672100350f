/*
 * Checks that FastingAlertsReceiver sets or cancels its two weekly alarms by the fasting switch
 * each time it is sent a bare intent, and that the notify extra posts an alert titled with the
 * day.
 */
package com.brirevex.brirevex.recievers;

import static com.brirevex.brirevex.Host.alarm;
import static com.brirevex.brirevex.Host.app;
import static com.brirevex.brirevex.Host.idle;
import static com.brirevex.brirevex.Host.notification;
import static com.brirevex.brirevex.Host.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FastingAlertsReceiverTest {

    private static void send(Intent intent) {
        app().sendBroadcast(intent.setClass(app(), FastingAlertsReceiver.class));
        idle();
    }

    /**
     * Only the day and the hour (21) are checked; the repeat is seven days, 604 800 000 ms.
     */
    private static void assertWeekly(int requestCode, int dayOfWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm(requestCode).triggerAtTime);
        assertEquals(dayOfWeek, calendar.get(Calendar.DAY_OF_WEEK));
        assertEquals(21, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(7 * 86_400_000L, alarm(requestCode).interval);
    }

    @Test
    public void alertsAreSetWhenOnAndCancelledWhenOff() {
        store().putBoolean("flutter.fasting_alerts_enabled", true).commit();
        // A bare intent makes the receiver read the switch again; no extra tells it whether to set
        // or cancel.
        send(new Intent());
        assertWeekly(3434, Calendar.SUNDAY);
        assertWeekly(4552, Calendar.WEDNESDAY);

        store().putBoolean("flutter.fasting_alerts_enabled", false).commit();
        // Same intent with the switch now off: both alarms are gone.
        send(new Intent());
        assertNull(alarm(3434));
        assertNull(alarm(4552));
    }

    @Test
    public void notifyPostsTheAlertTitledWithTheDay() {
        // notify with thursday_alert posts notification 987 titled Thursday in Arabic.
        send(new Intent().putExtra("notify", true).putExtra("thursday_alert", true));

        assertEquals("الخميس", notification(987).extras.getString(Notification.EXTRA_TITLE));
    }
}
