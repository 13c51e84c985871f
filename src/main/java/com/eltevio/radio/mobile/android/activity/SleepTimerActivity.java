/*
 * Lets the user pick a sleep delay from 1 to 180 minutes, remembered through PreferenceHelper, and
 * sets or cancels a one-shot AlarmManager alarm. Start and Cancel both build their PendingIntent
 * through getCloseIntent(). The two intents match in component, action and request code 0, so
 * Cancel finds the alarm that Start set. A second Start replaces the pending alarm instead of
 * adding another.
 */
package com.eltevio.radio.mobile.android.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.helper.PreferenceHelper;
import com.eltevio.radio.mobile.android.service.RadioService;

/**
 * The sleep timer: after the chosen number of minutes, AlarmManager hands RadioService the
 * "action_close" intent, which stops playback. Cancel removes that alarm.
 */
public class SleepTimerActivity extends AbstractActivity {

    /**
     * Shown when no positive duration has been saved.
     */
    private static final int DEFAULT_DURATION = 30;
    private static final int MAX_DURATION = 180;

    private NumberPicker mDurationPicker;

    @Override
    protected int getContentView() {
        return R.layout.activity_sleep_timer;
    }

    @Override
    protected int getContentTitle() {
        return R.string.app_menu_timer_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int duration = PreferenceHelper.getSleepTimerDuration(this);
        mDurationPicker = (NumberPicker) findViewById(R.id.duration);
        mDurationPicker.setMinValue(1);
        mDurationPicker.setMaxValue(MAX_DURATION);
        // -1 means no duration was ever saved.
        mDurationPicker.setValue(duration > 0 ? duration : DEFAULT_DURATION);

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int minutes = mDurationPicker.getValue();
                PreferenceHelper.setSleepTimerDuration(SleepTimerActivity.this, minutes);
                // RTC_WAKEUP counts in wall-clock time and wakes the device. The 60000L keeps the
                // product a long: 30 minutes gives now + 1800000 ms.
                getAlarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60000L, getCloseIntent());
                Toast.makeText(SleepTimerActivity.this, getString(R.string.sleep_timer_started_message, minutes), Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The freshly built PendingIntent matches the one Start used, so this removes that
                // alarm. When no alarm is set it removes nothing, but the toast still shows.
                getAlarmManager().cancel(getCloseIntent());
                Toast.makeText(SleepTimerActivity.this, getString(R.string.sleep_timer_cancelled_message), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getCloseIntent() {
        Intent intent = new Intent(this, RadioService.class);
        intent.setAction(RadioService.ACTION_CLOSE);
        // Request code 0 and the fixed action make every call return the same PendingIntent
        // identity that AlarmManager matches on.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
