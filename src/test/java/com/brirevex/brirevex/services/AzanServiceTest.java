/*
 * Starts AzanService with a time and key and checks notification 162's title and text, and that it
 * has AzanReceiver set the azan and early alarms.
 */
package com.brirevex.brirevex.services;

import static com.brirevex.brirevex.Host.alarm;
import static com.brirevex.brirevex.Host.app;
import static com.brirevex.brirevex.Host.notification;
import static com.brirevex.brirevex.Host.startNextService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AzanServiceTest {

    /**
     * The app asks for the start and Host carries it out; the return value is the next-prayer
     * notification, or null if none was posted.
     */
    private static Notification start(Intent intent) {
        app().startService(intent.setClass(app(), AzanService.class));
        startNextService(AzanService.class);
        return notification(162);
    }

    @Test
    public void postsTheNextPrayerAndHandsItToAzanReceiver() {
        Notification note = start(new Intent().putExtra("time", "23:59").putExtra("key", "3"));

        // Key 3 yields the Asr title, and the text gives the time as sent.
        assertEquals("صلاة العصر", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("في تمام الساعة 23:59", note.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(alarm(3423));
        assertNotNull(alarm(412));
    }

    @Test
    public void withNoKeyTheFallbackTitleShows() {
        // With no key, the generic prayer title and the "soon" text show even though a time is
        // given.
        Notification note = start(new Intent().putExtra("time", "23:59"));

        assertEquals("الصلاة", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("قريبا", note.extras.getString(Notification.EXTRA_TEXT));
    }
}
