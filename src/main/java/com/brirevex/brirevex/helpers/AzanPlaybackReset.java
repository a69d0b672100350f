/*
 * Reads the next azan's time and key from the Flutter store and starts AzanService with them as
 * the "time" and "key" extras, as a foreground service where the platform requires one.
 */
package com.brirevex.brirevex.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.brirevex.brirevex.services.AzanService;

/**
 * Creating an instance sets the next azan going: the stored next azan is handed to AzanService,
 * which posts the next-prayer notification and has AzanReceiver set its alarms.
 */
public class AzanPlaybackReset {

    public AzanPlaybackReset(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        Intent serviceIntent = new Intent(context, AzanService.class);
        // Either value is null if the Flutter side has not saved it yet; AzanService then shows
        // its fallback title and text, as AzanServiceTest checks.
        serviceIntent.putExtra("time", preferences.getString("flutter.nextAzanTime", null));
        serviceIntent.putExtra("key", preferences.getString("flutter.nextAzanKEY", null));
        // From Android 8 (API 26) the service must be started as a foreground service, and it must
        // then call startForeground soon after; older versions take a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
