package com.eltevio.radio.mobile.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.eltevio.radio.mobile.android.activity.RadioActivity;
import com.eltevio.radio.mobile.android.helper.PreferenceHelper;

import java.util.Calendar;

/**
 * Receives the radio alarm set by AlarmActivity. On a day whose "alarm_day_N" flag is set (0 is
 * Monday, 6 is Sunday), or for a one-off alarm ("no_repeat"), it sets the music volume to the alarm
 * volume and starts RadioActivity playing the alarm radio.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "== AlarmReceiver ->";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calendar counts from Sunday = 1: Monday = 2 gives 0 and Sunday gives 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        Log.i(TAG, "=== onReceive() => day " + today);

        if (intent.getBooleanExtra("no_repeat", false) || intent.getBooleanExtra("alarm_day_" + today, false)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * PreferenceHelper.getAlarmVolume(context) / 100, 0);

            Intent radioIntent = new Intent(context, RadioActivity.class);
            radioIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            radioIntent.putExtra("start", true);
            radioIntent.putExtra("radioNumber", PreferenceHelper.getAlarmRadioNumber(context));
            context.startActivity(radioIntent);
        }
    }
}
