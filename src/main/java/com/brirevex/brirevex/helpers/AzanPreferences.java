/*
 * Wraps the Flutter store and reads three switches, each falling back to a fixed default when the
 * Flutter side has never saved it.
 */
package com.brirevex.brirevex.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's switches, as the Flutter side saves them in its store, whose keys carry a "flutter."
 * prefix.
 */
public class AzanPreferences {
    private final SharedPreferences preferences;

    public AzanPreferences(Context context) {
        preferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    public boolean isAzanEnabled() {
        // A missing key counts as on, so the azan plays until the user turns it off.
        return preferences.getBoolean("flutter.azan_enabled", true);
    }

    public boolean isFastingAlertsEnabled() {
        // Fasting alerts and the Fajr ebtehal stay off until the Flutter side saves true.
        return preferences.getBoolean("flutter.fasting_alerts_enabled", false);
    }

    public boolean isFajrEbtehalEnabled() {
        return preferences.getBoolean("flutter.fajr_ebtehal_enabled", false);
    }
}
