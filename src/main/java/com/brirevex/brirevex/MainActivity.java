/*
 * Starts the native side: first the stored next azan is handed to AzanService, then AzkarAlarm,
 * CompetitionsAlarm and FastingAlertsReceiver each get an explicit broadcast with no extras, which
 * they treat as the cue to set or clear their own alarms.
 */
package com.brirevex.brirevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brirevex.brirevex.helpers.AzanPlaybackReset;
import com.brirevex.brirevex.recievers.AzkarAlarm;
import com.brirevex.brirevex.recievers.CompetitionsAlarm;
import com.brirevex.brirevex.recievers.FastingAlertsReceiver;

/**
 * The app's start. It sets the native side going as the Flutter side does: the next azan and the
 * azkar, competition and fasting alarms.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built only for what its constructor does; the instance is not kept.
        new AzanPlaybackReset(this);
        sendBroadcast(new Intent(this, AzkarAlarm.class));
        sendBroadcast(new Intent(this, CompetitionsAlarm.class));
        sendBroadcast(new Intent(this, FastingAlertsReceiver.class));
    }
}
