/*
 * Turns the system's becoming-noisy broadcast into an ACTION_PAUSE start intent for RadioService.
 * pauseRadio() only clears playWhenReady, so the stream stays prepared and can resume.
 */
package com.eltevio.radio.mobile.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.eltevio.radio.mobile.android.service.RadioService;

/**
 * Pauses playback when the audio becomes noisy, e.g. when the headphones are unplugged.
 */
public class RadioIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "== RadioIntentReceiver ->";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action reaching this receiver does nothing.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            Log.i(TAG, "=== onReceive() => audio becoming noisy");
            Intent pauseIntent = new Intent(context, RadioService.class);
            pauseIntent.setAction(RadioService.ACTION_PAUSE);
            // If the service is not running, this start creates it. pauseRadio() then finds no
            // player and does nothing.
            context.startService(pauseIntent);
        }
    }
}
