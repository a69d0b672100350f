/*
 * Static helpers the Robolectric tests share. They write the app's Flutter store, give every media
 * file a fixed length and drive the main looper. They also find alarms by request code and fire
 * them, start the next service the app asked for, and list the views added to the window manager.
 * All of them act on the one Robolectric application of the running test.
 */
package com.brirevex.brirevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part for the tests and the runner: the Flutter store, recorded services and
 * alarms, the media files and the main looper.
 */
public class Host {
    /**
     * Every clip lasts one second of looper time, so each play() advances exactly one clip.
     */
    public static final int CLIP_MS = 1000;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences.Editor store() {
        // Each call returns a new editor on the same store the app reads; nothing is saved until
        // the caller commits.
        return app().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit();
    }

    /** Every media file plays for CLIP_MS; the players created are collected in the list. */
    public static List<MediaPlayer> givenMedia() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source reports a duration of CLIP_MS and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        // The listener is global and replaced on each call; players are added in the order they
        // are created, so index 0 is the first one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    public static String mediaPath(String name) {
        // For example, "azan_3" gives <dataDir>/app_flutter/azan_3.mp3, the path the tests expect
        // the app to play from.
        return app().getApplicationInfo().dataDir + "/app_flutter/" + name + ".mp3";
    }

    public static void idle() {
        // Runs every main-looper task due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void play() {
        // Moves the clock on by one clip and runs what falls due, so a player that started at the
        // beginning of the step completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MS));
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent has this request code, or null when
     * there is none, which is what tests check after a cancel.
     */
    public static ScheduledAlarm alarm(int requestCode) {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    public static void fire(int requestCode) throws Exception {
        // Sends the alarm's intent as the system would at trigger time, then runs the receiver;
        // throws NullPointerException if no alarm has that code. The alarm stays scheduled.
        alarm(requestCode).operation.send();
        idle();
    }

    public static Notification notification(int id) {
        // Null when no notification with this id is posted.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Starts the next service that the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T startNextService(Class<T> serviceClass) {
        // Takes the intent off Robolectric's queue, so each call sees the next start request and a
        // request can be consumed only once.
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null || !serviceClass.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(serviceClass.getSimpleName() + " was not started: " + intent);
        }
        // Creates the service and delivers the start intent with flags 0 and start id 1, as the
        // system would for a first start.
        T service = Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
        // Runs anything the service posted to the main looper while starting.
        idle();
        return service;
    }

    public static List<View> overlays() {
        // Views added through the window manager and not yet removed, oldest first.
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(WindowManager.class));
        return windows.getViews();
    }
}
