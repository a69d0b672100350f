/*
 * Shows the competition popup as a system overlay on the main thread, and only when the overlay
 * permission allows it. Both buttons remove the popup first. Enter then opens MainActivity, and
 * exit builds and loads an interstitial whose placement id comes from Remote Config. Nothing
 * happens, and no error is raised, when overlays are not allowed.
 */
package com.brirevex.brirevex.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import at.markushi.ui.CircleButton;

import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.brirevex.brirevex.R;

/**
 * Creating an instance is enough: if overlays are allowed, the competition popup appears. Enter
 * opens the app, and exit shows an interstitial once it loads.
 */
public class CompetitionPopupService {
    /**
     * Set anew on each exit click, so it holds only the most recent ad; keeping it in a field
     * keeps the ad referenced while it loads.
     */
    InterstitialAd interstitialAd;

    public CompetitionPopupService(Context context) {
        // Below Android 6 (API 23) the manifest permission alone is enough; from then on the user
        // must have granted drawing over other apps, or no popup appears.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            // Posted to the main looper so the views are added and touched on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.competition_pop_up, null);
                Button enterButton = popupView.findViewById(R.id.bt_competition_pop_up_enter);
                CircleButton exitButton = popupView.findViewById(R.id.bt_competition_pop_up_exit);

                // Uses the same overlay layout parameters as the azkar popup.
                windowManager.addView(popupView, AzkarPopup.createOverlayLayoutParams());

                exitButton.setOnClickListener(view -> {
                    // The popup goes before the ad loads, so the ad never shows above it.
                    windowManager.removeView(popupView);
                    // The placement id is whatever Remote Config holds under "after_azan_pop_up"
                    // when the button is pressed.
                    interstitialAd = new InterstitialAd(context, FirebaseRemoteConfig.getInstance().getString("after_azan_pop_up"));
                    interstitialAd.loadAd(
                            interstitialAd.buildLoadAdConfig()
                                    .withAdListener(new AzanAdListener(this))
                                    .withCacheFlags(CacheFlag.ALL)
                                    .build());
                });

                // The enter button opens MainActivity with no extras, so its onCreate runs the
                // start-up steps again.
                enterButton.setOnClickListener(view -> {
                    windowManager.removeView(popupView);
                    //open competition page
                    Intent intent = new Intent(context, com.brirevex.brirevex.MainActivity.class);
                    // Needed because the context may not be an Activity; starting an activity from
                    // any other context without a new task throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                });
            });
        }
    }
}
