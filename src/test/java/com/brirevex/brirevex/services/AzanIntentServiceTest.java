/*
 * Drives AzanIntentService through its alarms. Each test schedules via AzanReceiver, fires alarm
 * 3423 or 412, and starts the requested service. It then advances one-second clips and checks the
 * players, the 152 and 153 notifications, the overlays and the service's hand-off. setUp gives
 * every media file one clip length, allows overlays and picks reciter "3", so the azan file is
 * azan_3.
 */
package com.brirevex.brirevex.services;

import static com.brirevex.brirevex.Host.app;
import static com.brirevex.brirevex.Host.fire;
import static com.brirevex.brirevex.Host.givenMedia;
import static com.brirevex.brirevex.Host.idle;
import static com.brirevex.brirevex.Host.mediaPath;
import static com.brirevex.brirevex.Host.notification;
import static com.brirevex.brirevex.Host.overlays;
import static com.brirevex.brirevex.Host.play;
import static com.brirevex.brirevex.Host.startNextService;
import static com.brirevex.brirevex.Host.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.brirevex.brirevex.R;
import com.brirevex.brirevex.recievers.AzanReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AzanIntentServiceTest {

    /**
     * Runs before every test, so each one starts with the same media, overlay and reciter
     * settings.
     */
    @Before
    public void setUp() {
        givenMedia();
        ShadowSettings.setCanDrawOverlays(true);
        store().putString("flutter.azan_shiekh", "3").commit();
    }

    /** AzanReceiver sets the alarms for the key, as AzanService's broadcast has it do. */
    private static void schedule(String key) {
        // The time is always 23:59; the key alone decides which prayer the alarms are for.
        app().sendBroadcast(new Intent(app(), AzanReceiver.class).putExtra("time", "23:59").putExtra("key", key));
        idle();
    }

    private static void assertPlays(String file, MediaPlayer player) {
        // Compares the data source the player was given with the file path that mediaPath builds.
        assertEquals(DataSource.toDataSource(app(), Uri.fromFile(new File(mediaPath(file)))), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    /** The service stopped itself once done, and the system then destroys it. */
    private static void assertStoppedBySelf(AzanIntentService service) {
        // Robolectric only records stopSelf, so onDestroy is called here by hand to run the
        // service's clean-up.
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        idle();
    }

    private static String text(int id) {
        return notification(id).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void azanAlarmPlaysTheAzanShowsTheOverlayAndSetsTheNextAzanGoingAfterIt() throws Exception {
        // The stored next azan (23:58, key 3) differs from the one scheduled (key 2), so the
        // hand-off at the end can be told to come from the store.
        store().putString("flutter.nextAzanTime", "23:58").putString("flutter.nextAzanKEY", "3").commit();
        schedule("2");
        // Firing the azan alarm makes AzanReceiver start AzanIntentService.
        fire(3423);
        AzanIntentService service = startNextService(AzanIntentService.class);

        // The player fields are read directly, which works because the test shares the service's
        // package.
        assertPlays("azan_3", service.azanPlayer);
        assertEquals(app().getString(R.string.azan_is_now), text(152));
        View overlay = overlays().get(0);
        // Key 2 yields the Dhuhr title.
        assertEquals("صلاة الظهر", ((TextView) overlay.findViewById(R.id.azan_name)).getText().toString());
        // Done replaces the azan overlay with the competition popup.
        overlay.findViewById(R.id.bt_azan_done).performClick();
        assertNotNull(overlays().get(0).findViewById(R.id.bt_competition_pop_up_enter));

        // After one clip the azan has finished and the after-azan clip plays; after the next, the
        // service stops itself.
        play();
        assertPlays("after_azan", service.afterAzanPlayer);
        play();
        assertStoppedBySelf(service);
        assertTrue(overlays().isEmpty());
        // The azan notification is cancelled once the service is done.
        assertNull(notification(152));
        assertEquals("show ", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
        // The hand-off starts AzanService with the next azan from the store.
        Intent next = shadowOf(app()).getNextStartedService();
        assertEquals(AzanService.class.getName(), next.getComponent().getClassName());
        assertEquals("23:58", next.getStringExtra("time"));
        assertEquals("3", next.getStringExtra("key"));
    }

    @Test
    public void azanWithItsFileMissingStillShowsTheNotificationAndOverlay() throws Exception {
        // Preparing azan_3 throws IOException, so the service keeps no player but must still
        // notify and show the overlay.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app(), Uri.fromFile(new File(mediaPath("azan_3")))), new IOException("missing"));
        schedule("2");
        fire(3423);
        AzanIntentService service = startNextService(AzanIntentService.class);

        assertNull(service.azanPlayer);
        assertEquals(app().getString(R.string.azan_is_now), text(152));
        assertFalse(overlays().isEmpty());
    }

    @Test
    public void earlyAlarmPlaysTheReminderForThePrayer() throws Exception {
        schedule("2");
        // The early alarm plays before_<key>, here before_2, and posts 153 rather than 152, with
        // no overlay.
        fire(412);
        AzanIntentService service = startNextService(AzanIntentService.class);

        assertPlays("before_2", service.azanPlayer);
        assertEquals(app().getString(R.string.azan_is_too_near), text(153));
        assertNull(notification(152));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void fajrEbtehalPlaysThreeTimesUnderTheAzanNotification() throws Exception {
        // Fajr (key 1) with ebtehal on: the early alarm plays fajr_ebtehal instead of the
        // reminder.
        store().putBoolean("flutter.fajr_ebtehal_enabled", true).commit();
        schedule("1");
        fire(412);
        AzanIntentService service = startNextService(AzanIntentService.class);

        assertPlays("fajr_ebtehal", service.azanPlayer);
        assertNull(notification(153));
        // Three clips in all: still playing after two, stopped after three.
        play();
        play();
        assertTrue(service.azanPlayer.isPlaying());
        play();
        assertFalse(service.azanPlayer.isPlaying());
        assertStoppedBySelf(service);
        assertNull(notification(152));
        // No hand-off to AzanService after the ebtehal.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void azanNotificationClosesTheAzanAfterTheNextPrayerNotification() throws Exception {
        // Starting AzanService directly has it post 162 and have AzanReceiver set the alarms that
        // are fired next.
        app().startService(new Intent(app(), AzanService.class).putExtra("time", "23:59").putExtra("key", "2"));
        startNextService(AzanService.class);
        fire(3423);
        startNextService(AzanIntentService.class);

        Notification note = notification(152);
        // Tapping and dismissing notification 152 must each stop AzanIntentService; every stop
        // request is consumed from the queue in turn.
        for (PendingIntent close : new PendingIntent[]{note.contentIntent, note.deleteIntent}) {
            close.send();
            idle();
            Intent stopped = shadowOf(app()).getNextStoppedService();
            assertEquals(AzanIntentService.class.getName(), stopped.getComponent().getClassName());
        }
    }
}
