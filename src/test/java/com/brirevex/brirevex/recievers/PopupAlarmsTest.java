/*
 * Fires the azkar and competition receivers with overlays allowed, then checks what they play and
 * show, the daily alarms they set, and what the competition popup's buttons do.
 */
package com.brirevex.brirevex.recievers;

import static com.brirevex.brirevex.Host.alarm;
import static com.brirevex.brirevex.Host.app;
import static com.brirevex.brirevex.Host.givenMedia;
import static com.brirevex.brirevex.Host.idle;
import static com.brirevex.brirevex.Host.overlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.brirevex.brirevex.MainActivity;
import com.brirevex.brirevex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupAlarmsTest {

    @Before
    public void allowOverlays() {
        // Without this the popup code would show nothing, since from Android 6 it checks the
        // overlay permission.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static void send(Class<?> receiver, String extra) {
        // An explicit broadcast carrying one boolean extra set to true.
        app().sendBroadcast(new Intent(app(), receiver).putExtra(extra, true));
        idle();
    }

    /** The daily alarm with this request code first rings at the hour, within the next day. */
    private static void assertDaily(int requestCode, int hour) {
        // For example, at 09:30 the 17 alarm is 17:00 today and the 8 alarm is 08:00 tomorrow;
        // both fall within the coming 24 h and repeat every 86 400 000 ms.
        long at = alarm(requestCode).triggerAtTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(at);
        assertEquals(hour, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, calendar.get(Calendar.MINUTE));
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + 86_400_000L);
        assertEquals(86_400_000L, alarm(requestCode).interval);
    }

    @Test
    public void azkarAlarmPlaysTheAzkarAndShowsTheTextForTheHour() {
        List<MediaPlayer> players = givenMedia();

        send(AzkarAlarm.class, "fire_azkar_pop_up");

        // The first player created is the azkar recitation.
        assertTrue(players.get(0).isPlaying());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String name = ((TextView) overlays().get(0).findViewById(R.id.tv_azkar_name)).getText().toString();
        // The morning azkar title for hours 8 to 16 and the evening one otherwise, so at 17:00 the
        // evening text shows.
        assertEquals(hour >= 8 && hour < 17 ? "أذكار الصباح" : "أذكار المساء", name);
        assertDaily(4510, 8);
        assertDaily(4511, 17);
    }

    @Test
    public void competitionAlarmShowsThePopupWhoseButtonsOpenTheAppOrTheAd() {
        // One broadcast both shows the popup and sets both daily competition alarms.
        send(CompetitionsAlarm.class, "fire_competition_ui");
        assertDaily(524353, 11);
        assertDaily(52433, 19);

        // Enter must both start MainActivity and take the popup off the screen.
        overlays().get(0).findViewById(R.id.bt_competition_pop_up_enter).performClick();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(overlays().isEmpty());

        // A fresh popup, since the first was removed by enter.
        send(CompetitionsAlarm.class, "fire_competition_ui");
        View exit = overlays().get(0).findViewById(R.id.bt_competition_pop_up_exit);
        exit.performClick();
        // Lets the ad's load callbacks, posted to the main looper, run.
        idle();
        assertTrue(overlays().isEmpty());
        // The first log under the InterstitialAd tag should read "show ", marking the ad shown
        // after it loaded.
        assertEquals("show ", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
    }
}
