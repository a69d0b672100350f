/*
 * Shows an azkar overlay on top of other apps while a bundled azkar recording plays, then leads to
 * a competition popup or an interstitial ad. The constructor posts showAzkarPopup to the main
 * thread when overlay drawing is allowed, so the window work runs on the UI thread whichever
 * thread creates the object. Audio completion and the competition popup's exit button both reach
 * showAd, which stops the player, removes whichever popup is attached and loads the ad; the enter
 * buttons open MainActivity instead. popupView holds the latest popup, and every removal checks
 * its window token first.
 */
package com.brirevex.brirevex.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.brirevex.brirevex.R;

import java.util.Calendar;

public class AzkarPopup {
    private InterstitialAd adPopup;
    /**
     * Supplies the ad placement ID used by showAd.
     */
    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    private WindowManager windowManager;
    private View popupView;
    private Context context;
    /**
     * Null once stopPlayer has run, so later stopPlayer calls do nothing.
     */
    MediaPlayer player;

    public AzkarPopup(Context context) {
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());
        this.context = context;
        // Without the permission, no popup is shown and no audio plays.
        if (isOverlayAllowed()) {
            new Handler(Looper.getMainLooper()).post(this::showAzkarPopup);
        }

    }


    private boolean isOverlayAllowed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M the user has to grant overlay drawing; earlier releases need no
            // runtime check.
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    private void showAd() {
        // showAd can be reached both from audio completion and from the exit button. On a second
        // pass the player and window-token checks skip the cleanup.
        stopPlayer();
        if (windowManager != null && popupView.getWindowToken() != null)
            windowManager.removeView(popupView);
        // Built with the Remote Config placement ID. The ad shows once loaded and is destroyed
        // after dismissal or a load error.
        adPopup = new InterstitialAd(context, remoteConfig.getString("after_azan_pop_up"));
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                adPopup.destroy();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                adPopup.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adPopup.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // Request an ad
        adPopup.loadAd(
                adPopup.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .withCacheFlags(CacheFlag.ALL)
                        .build());
    }

    /**
     * Static, so it needs no instance. Gives a full-screen, non-focusable, translucent overlay in
     * portrait, using TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before that.
     */
    static ViewGroup.LayoutParams createOverlayLayoutParams() {
        int windowType;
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

        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return params;
    }

    private void setAzkarText() {
        TextView tvAzkarStart = popupView.findViewById(R.id.tv_azkar_start_your_day);
        TextView tvAzkarName = popupView.findViewById(R.id.tv_azkar_name);
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 8 through 16 get the first pair of texts and any other hour gets the second. For
        // example, 16:59 gives the first pair, while 17:00 and 07:30 give the second.
        if (currentHour >= 8 && currentHour < 17) {
            tvAzkarStart.setText("إبدأ يومك بذكر الله");
            tvAzkarName.setText("أذكار الصباح");
        } else {
            tvAzkarStart.setText("إنهي يومك بذكر الله");
            tvAzkarName.setText("أذكار المساء");
        }
    }

    /**
     * A player that has already finished is not stopped, but is released and nulled all the same.
     * Exceptions from stop() in a bad state are ignored.
     */
    void stopPlayer() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.reset();
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    void showEnterPopup() {
        // Removes the azkar popup before the competition popup takes its place; windowManager was
        // already set by showAzkarPopup.
        if (windowManager != null && popupView.getWindowToken() != null)
            windowManager.removeView(popupView);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.competition_pop_up, null);
        Button enterButton = popupView.findViewById(R.id.bt_competition_pop_up_enter);
        CircleButton exitButton = popupView.findViewById(R.id.bt_competition_pop_up_exit);

        windowManager.addView(popupView, createOverlayLayoutParams());

        // Exit leads to the ad; the azkar audio may still be playing, and showAd stops it.
        exitButton.setOnClickListener(view -> showAd());

        enterButton.setOnClickListener(view -> {
            // Entering removes the popup and opens MainActivity but leaves the audio playing. Its
            // later completion calls showAd, whose removal check then finds no attached view.
            if (windowManager != null && popupView.getWindowToken() != null)
                windowManager.removeView(popupView);
            //open competition page
            Intent intent = new Intent(context, com.brirevex.brirevex.MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }

    void showAzkarPopup() {
        // Audio starts before the popup is added, and its completion calls showAd whatever popup
        // is showing by then.
        player = MediaPlayer.create(context, R.raw.azkar);
        player.start();
        player.setOnCompletionListener(mediaPlayer -> showAd());

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.azkar_pop_up, null);
        Button buttonAzkar = popupView.findViewById(R.id.bt_azkar_enter);
        CircleButton exitButton = popupView.findViewById(R.id.bt_azkar_exit);

        // The texts are set before addView, so the popup appears with its final wording.
        setAzkarText();
        windowManager.addView(popupView, createOverlayLayoutParams());

        // Exit switches to the competition popup while the audio keeps playing.
        exitButton.setOnClickListener(view -> showEnterPopup());

        // Stopping and releasing the player first means no completion callback reaches showAd
        // after the app opens.
        buttonAzkar.setOnClickListener(view -> {
            stopPlayer();
            //open azkar page
            Intent intent = new Intent(context, com.brirevex.brirevex.MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (windowManager != null && popupView.getWindowToken() != null)
                windowManager.removeView(popupView);
        });
    }


}
