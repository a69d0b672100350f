/*
 * Plays the azan or its pre-azan audio when started, posts a matching notification, and for the
 * azan itself shows a full-screen overlay that leads on to a competition popup. onStartCommand
 * reads the before_azan flag and the nextAzanKEY key, posts the notification, then starts
 * playback. The azan path chains the reciter's azan file into an after-azan file and shows the
 * overlay when overlay drawing is allowed. The service stops itself when the audio finishes or a
 * popup button is pressed. onDestroy then runs stopAzan, which removes the overlay, may load an
 * interstitial ad, cancels notification 152 and releases both players. Audio files are read from
 * the app_flutter folder under the app's data directory, and the chosen reciter comes from
 * Flutter's shared preferences.
 */
package com.brirevex.brirevex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import at.markushi.ui.CircleButton;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.brirevex.brirevex.R;
import com.brirevex.brirevex.helpers.AzanPlaybackReset;
import com.brirevex.brirevex.helpers.AzanPreferences;
import com.brirevex.brirevex.recievers.AzanReceiver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AzanIntentService extends Service {
    /**
     * azanPlayer holds whichever single file the current start plays: the azan, the pre-azan file
     * or fajr_ebtehal. afterAzanPlayer is set only on the azan path, and stopAzan releases both.
     */
    MediaPlayer azanPlayer, afterAzanPlayer;
    /**
     * Holds whichever overlay is attached at the moment, either the azan slider or the competition
     * popup, so the removal checks in stopAzan and showCompetitionPopup act on the latest one.
     */
    View popupView;
    /**
     * Kept from the most recent start command and read again later by buildNotification,
     * showAzanNotification and stopAzan.
     */
    boolean beforeAzan;
    NotificationManager notificationManager;
    WindowManager windowManager;
    NotificationCompat.Builder builder;
    /**
     * Set only once showAzanOverlay has run, so buildNotification can update an overlay title only
     * when a start arrives while an earlier overlay exists.
     */
    private TextView nameView;
    private InterstitialAd interstitialAd;
    /**
     * Supplies the ad placement ID, read under after_azan_pop_up in loadAfterAzanAd.
     */
    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Set when the user opens the app from the competition popup; stopAzan then skips loading the
     * after-azan ad.
     */
    boolean entered = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later the channel has to exist before anything is posted to it. The
        // service then enters the foreground with an empty notification under ID 152 and at once
        // leaves it, removing that notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("BrireVex_Azan", "Muslim Book Azan", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BrireVex_Azan");
            builder.setContentTitle("");
            builder.setSmallIcon(R.mipmap.launcher_icon);
            builder.setContentText("");

            startForeground(152, builder.build());
            stopForeground(true);
        }
        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .build();
        // Applies default Remote Config settings only; nothing is fetched here, so getString
        // returns whatever values are already active.
        remoteConfig.setConfigSettingsAsync(configSettings);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        // The stopSelf calls made by completion listeners and popup buttons all end up here.
        stopAzan();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY can restart the service with a null intent; such a start posts no
        // notification and plays nothing.
        if (intent != null) {
            beforeAzan = intent.getBooleanExtra("before_azan", false);
            // The same key picks the notification title, the icon and the pre-azan file name. For
            // example, key "2" reads string before_azan_2 and, before the azan, plays
            // before_2.mp3.
            showAzanNotification(intent.getStringExtra("nextAzanKEY"));
            playAzan(beforeAzan, intent.getStringExtra("nextAzanKEY"));
        }
        return START_STICKY;
    }

    /**
     * Path of the selected reciter's azan; for example, reciter "3" gives
     * <dataDir>/app_flutter/azan_3.mp3. It is used as the notification sound, and playAzan builds
     * the same path itself.
     */
    private String getAzanFilePath() {
        return getApplicationInfo().dataDir + "/app_flutter/" + "azan_" + getSelectedAzan() + ".mp3";
    }

    private String getBeforeAzanPath(String azan) {
        // Key "1" with fajr ebtehal enabled selects fajr_ebtehal.mp3; every other case uses
        // before_<key>.mp3. This matches the file that playBeforeAzan plays.
        if (azan.equalsIgnoreCase("1") && new AzanPreferences(this).isFajrEbtehalEnabled()) {
            return getApplicationInfo().dataDir + "/app_flutter/" + "fajr_ebtehal" + ".mp3";
        } else {
            return getApplicationInfo().dataDir + "/app_flutter/" + "before_" + azan + ".mp3";
        }
    }

    private void showOverlayIfPermitted(String azan) {
        // Below Android M no runtime check is needed. From M on, the overlay appears only once the
        // user has granted overlay drawing; otherwise the audio plays with no overlay.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this))) {
            showAzanOverlay(azan);
        }
    }

    private void cancelNotification() {
        try {
            // ID 153 is used only for pre-azan notifications. In this class it is cleared only
            // here, at the start of the next showAzanNotification, and any exception is ignored.
            notificationManager.cancel(153);
        } catch (Exception e) {
        }
    }

    private String getSelectedAzan() {
        SharedPreferences prefs = this.getSharedPreferences(
                "FlutterSharedPreferences", Context.MODE_PRIVATE);
        // The Flutter shared_preferences plugin stores its keys in this file with a flutter.
        // prefix. The reciter defaults to "1" when no value is saved.
        return prefs.getString("flutter.azan_shiekh", "1");
    }

    private ViewGroup.LayoutParams createOverlayLayoutParams() {
        int windowType;
        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                // Display it above everything
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // Don't let it grab the input focus
                // Make the underlying application window visible
                // through any transparent parts
                PixelFormat.TRANSLUCENT);
        // The overlay is locked to portrait whatever the device orientation.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return params;
    }

    private void playAzan(boolean beforeAzan, String azan) {
        //if before azan
        if (beforeAzan) {
            // Pre-azan audio gets no overlay; only the notification goes with it.
            playBeforeAzan(azan);
        } else {
            // The azan file depends on the selected reciter, not on the prayer key. The after-azan
            // file is the same for every prayer.
            azanPlayer = MediaPlayer.create(this, Uri.fromFile(new File(getApplicationInfo().dataDir + "/app_flutter/" + "azan_" + getSelectedAzan() + ".mp3")));
            afterAzanPlayer = MediaPlayer.create(this, Uri.fromFile(new File(getApplicationInfo().dataDir + "/app_flutter/" + "after_azan" + ".mp3")));
            // MediaPlayer.create returns null when a file cannot be prepared. With no azan player
            // nothing plays, and the overlay and notification still show.
            if (azanPlayer != null) {
                // Playback runs azan, then after_azan, then stopSelf, and teardown follows through
                // onDestroy.
                azanPlayer.start();
                azanPlayer.setOnCompletionListener(p -> {
                    // With no after-azan player, the azan's completion does not stop the service.
                    if (afterAzanPlayer != null) {
                        afterAzanPlayer.start();
                        afterAzanPlayer.setOnCompletionListener(pp -> stopSelf());
                    }
                });
            }
            showOverlayIfPermitted(azan);
        }
    }

    private void playBeforeAzan(String azan) {
        // With fajr (key "1") and ebtehal enabled, the ebtehal file plays three times. The counter
        // starts at 1; the first completion raises it to 2 and replays, the second raises it to 3
        // and replays, and the third completion stops the service.
        if (azan.equalsIgnoreCase("1") && new AzanPreferences(this).isFajrEbtehalEnabled()) {
            azanPlayer = MediaPlayer.create(this, Uri.fromFile(new File(getApplicationInfo().dataDir + "/app_flutter/" + "fajr_ebtehal" + ".mp3")));
            // MediaPlayer.create returns null when the file cannot be prepared. The method then
            // returns without playing and without setting a completion listener.
            if (azanPlayer == null) return;
            azanPlayer.start();
            final int[] counter = {1};
            azanPlayer.setOnCompletionListener(mediaPlayer -> {
                if (counter[0] < 3) {
                    counter[0]++;
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                } else {
                    stopSelf();
                }
            });
        } else {
            // Clears any foreground notification. The single pre-azan file then plays once, and
            // its completion stops the service.
            stopForeground(true);
            azanPlayer = MediaPlayer.create(this, Uri.fromFile(new File(getApplicationInfo().dataDir + "/app_flutter/" + "before_" + azan + ".mp3")));
            if (azanPlayer == null) return;
            azanPlayer.start();
            azanPlayer.setOnCompletionListener(mediaPlayer -> stopSelf());
        }
    }

    private void buildNotification(String azan) {
        // Gives the current time in English 12-hour form; for example, 17:05 becomes "05:05 PM".
        // It appears in both custom layouts after a fixed app-name prefix.
        SimpleDateFormat displayedFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String azanTime = displayedFormat.format(Calendar.getInstance().getTime());
        String contentText = getResources().getString(R.string.azan_is_now);
        // The title is looked up by resource name at run time; for example, key "4" reads the
        // string before_azan_4.
        String title = getString(getResources().getIdentifier("before_azan_" + azan, "string", getPackageName()));

        if (nameView != null) {
            nameView.setText(title);
        }

        builder = new NotificationCompat.Builder(this, "BrireVex_Azan");
        // A pre-azan notification can be swiped away and plays the pre-azan file; an azan
        // notification stays ongoing and plays the azan file.
        if (beforeAzan) {
            builder.setOngoing(false);
            builder.setSound(Uri.parse(getBeforeAzanPath(azan)));
            contentText = getString(R.string.azan_is_too_near);
            title = getString(getResources().getIdentifier("before_azan_" + azan, "string", getPackageName()));
        } else {
            builder.setSound(Uri.parse(getAzanFilePath()));
            builder.setOngoing(true);
        }
        builder.setContentTitle(title);
        builder.setContentText(contentText);
        builder.setSmallIcon(R.mipmap.launcher_icon);
        // With auto-cancel, a tap both removes the notification and fires the close broadcast set
        // below.
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // The first value is a delay, after which on and off alternate in 500 ms steps. On Android
        // O and later the channel's own pattern applies instead.
        builder.setVibrate(new long[]{500, 500, 500, 500});

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // The collapsed and expanded layouts carry the same three texts; only the expanded one
        // adds an icon chosen by the key.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_layout_collapsed);
        remoteViews.setTextViewText(R.id.app_name_notification_time, "مسلم بوك . " + azanTime);
        remoteViews.setTextViewText(R.id.azan_notification_type_text, contentText);
        remoteViews.setTextViewText(R.id.azan_name, title);

        //expanded notification
        RemoteViews expandedRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
        expandedRemoteViews.setTextViewText(R.id.app_name_notification_time, "مسلم بوك . " + azanTime);
        expandedRemoteViews.setTextViewText(R.id.azan_notification_type_text, contentText);
        expandedRemoteViews.setTextViewText(R.id.azan_name, title);
        // Keys "1" to "5" each map to their own drawable.
        switch (azan) {
            case "1":
                expandedRemoteViews.setImageViewResource(R.id.azan_icon, R.drawable.azan_icon1);
                break;
            case "2":
                expandedRemoteViews.setImageViewResource(R.id.azan_icon, R.drawable.azan_icon2);
                break;
            case "3":
                expandedRemoteViews.setImageViewResource(R.id.azan_icon, R.drawable.azan_icon3);
                break;
            case "4":
                expandedRemoteViews.setImageViewResource(R.id.azan_icon, R.drawable.azan_icon4);
                break;
            case "5":
                expandedRemoteViews.setImageViewResource(R.id.azan_icon, R.drawable.azan_icon5);
                break;
            default:
                expandedRemoteViews.setImageViewResource(R.id.azan_icon, 1);
                break;
        }

        builder.setCustomContentView(remoteViews);
        builder.setCustomBigContentView(expandedRemoteViews);

        Intent azanReceiver = new Intent(this, AzanReceiver.class);
        azanReceiver.putExtra("close_azan", true);
        // AzanNotificationBuilder's intent shares request code 152 and matches this one, so the
        // extras must replace its own, or these intents would carry no close_azan.
        PendingIntent offPendingIntent = PendingIntent.getBroadcast(this, 152, azanReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tap and swipe-away fire the same close broadcast, so dismissing by either route sends
        // close_azan to AzanReceiver.
        builder.setContentIntent(offPendingIntent);
        builder.setDeleteIntent(offPendingIntent);
    }

    /**
     * Only name and description of an existing channel can be changed later. "BrireVex_Azan" is
     * also created in onCreate and in AzanNotificationBuilder with different light and vibration
     * settings, and the first creation fixes them.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("BrireVex_Azan", "Muslim Book Azan", importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500});
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    private void loadAfterAzanAd() {
        //initiate ads
        interstitialAd = new InterstitialAd(this, remoteConfig.getString("after_azan_pop_up"));
        // Shows the ad as soon as it loads, and destroys it after dismissal or a load error; other
        // callbacks do nothing.
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.destroy();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                interstitialAd.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // Request an ad
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .withCacheFlags(CacheFlag.ALL)
                        .build());
    }

    private void showAzanOverlay(String azan) {
        // windowManager is assigned only here, so it stays null in showCompetitionPopup and
        // stopAzan until an azan overlay has been shown.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, since the window manager supplies the layout params.
        popupView = inflater.inflate(R.layout.azan_slider_view, null);
        ImageView sliderImageView = popupView.findViewById(R.id.azan_slider);
        nameView = popupView.findViewById(R.id.azan_name);
        Button buttonDone = popupView.findViewById(R.id.bt_azan_done);
        String title = getString(getResources().getIdentifier("before_azan_" + azan, "string", getPackageName()));
        nameView.setText(title);
        CircleButton exitButton = popupView.findViewById(R.id.close_azan_slider);

        windowManager.addView(popupView, createOverlayLayoutParams());

        // Both the close and done buttons lead to the competition popup; neither stops the service
        // directly.
        exitButton.setOnClickListener(view -> showCompetitionPopup());

        buttonDone.setOnClickListener(view -> showCompetitionPopup());

    }

    private void showAzanNotification(String azan) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationManager is assigned above because cancelNotification and
        // createNotificationChannel both use it.
        cancelNotification();
        createNotificationChannel();
        buildNotification(azan);
        Notification note = builder.build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // 153 is used only for a pre-azan notification outside the fajr ebtehal case. For example,
        // before_azan with key "2" gives 153, key "1" with ebtehal enabled gives 152, and every
        // azan notification gives 152.
        int notificationId = beforeAzan
                && !(azan.equalsIgnoreCase("1")
                && new AzanPreferences(this).isFajrEbtehalEnabled()) ? 153 : 152;
        notificationManagerCompat.notify(notificationId, note);
    }

    /**
     * This is the single teardown, run from onDestroy once the completion listeners or popup
     * buttons have stopped the service.
     */
    private void stopAzan() {
        if (!beforeAzan) {
            stopForeground(true);
        }

        // popupView is non-null whenever windowManager is, because showAzanOverlay sets both. The
        // window token is null once the view has been removed, so removeView does not run twice.
        if (windowManager != null && popupView.getWindowToken() != null) {
            windowManager.removeView(popupView);

            // Pressing exit on the competition popup calls stopSelf with entered false, so the
            // still-attached popup is removed and an ad loads. Pressing enter sets entered first,
            // so no ad loads. Audio that finishes while the slider is still up also loads the ad.
            if (!entered) {
                loadAfterAzanAd();
            }
        }

        try {
            // Only ID 152 is cancelled here; a pre-azan notification under 153 stays.
            notificationManager.cancel(152);
        } catch (Exception e) {
        }

        // stop() on a player in the wrong state throws IllegalStateException, which is swallowed
        // here. Players are stopped only while still playing, and released either way.
        try {
            if (azanPlayer != null) {
                if (azanPlayer.isPlaying()) {
                    azanPlayer.stop();
                }
                azanPlayer.reset();
                azanPlayer.release();
            }
            if (afterAzanPlayer != null) {
                if (afterAzanPlayer.isPlaying()) {
                    afterAzanPlayer.stop();
                }
                afterAzanPlayer.reset();
                afterAzanPlayer.release();
            }
        } catch (Exception e) {
        }
        if (!beforeAzan) {
            // Runs only after an azan, not after pre-azan audio.
            new AzanPlaybackReset(this);
        }
    }

    void showCompetitionPopup() {
        // Swaps the azan slider for the competition popup in the same window manager.
        // windowManager is already set, because this method is reached only from the slider's
        // buttons.
        if (windowManager != null && popupView.getWindowToken() != null)
            windowManager.removeView(popupView);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.competition_pop_up, null);
        Button enterButton = popupView.findViewById(R.id.bt_competition_pop_up_enter);
        CircleButton exitButton = popupView.findViewById(R.id.bt_competition_pop_up_exit);

        windowManager.addView(popupView, createOverlayLayoutParams());


        // Exit stops the service; stopAzan then removes this popup and loads the after-azan ad.
        exitButton.setOnClickListener(view -> stopSelf());

        enterButton.setOnClickListener(view -> {
            //open competition page
            Intent intent = new Intent(this, com.brirevex.brirevex.MainActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Must be set before teardown reads it in stopAzan, so that the ad is skipped.
            entered = true;
            stopSelf();

        });
    }
}
