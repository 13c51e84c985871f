/*
 * Checks the sleep timer screen. Choosing minutes and pressing start stores the choice and
 * schedules an alarm whose PendingIntent targets RadioService; firing that alarm stops playback,
 * and cancel removes it. The tests read alarms through Robolectric's ShadowAlarmManager and fire
 * one by sending its PendingIntent directly instead of advancing time.
 */
package com.eltevio.radio.mobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;

import com.eltevio.radio.mobile.android.Device;
import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.helper.PreferenceHelper;
import com.eltevio.radio.mobile.android.service.RadioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private RadioActivity activity;
    /**
     * Shadow of the app's AlarmManager, used to read the alarms the timer schedules.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        activity = Device.startApp().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Opens a new timer screen, sets its picker to the given minutes and starts the timer. The
     * screen is returned so a test can press cancel on it.
     */
    private SleepTimerActivity startTimer(int minutes) {
        SleepTimerActivity timer = Robolectric.buildActivity(SleepTimerActivity.class).setup().get();
        ((NumberPicker) timer.findViewById(R.id.duration)).setValue(minutes);
        timer.findViewById(R.id.start).performClick();
        return timer;
    }

    @Test
    public void theTimerStopsPlaybackAfterTheChosenMinutes() throws Exception {
        Device.play(activity, "Jazz Club");

        startTimer(15);
        assertEquals(15, PreferenceHelper.getSleepTimerDuration(activity));
        // A new timer screen must preselect the stored 15 minutes.
        assertEquals(15, ((NumberPicker) Robolectric.buildActivity(SleepTimerActivity.class).setup().get().findViewById(R.id.duration)).getValue());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 15 minutes is 900000 ms from now, with 5 s of slack for the time since scheduling.
        assertEquals(15 * 60000, alarm.triggerAtTime - System.currentTimeMillis(), 5000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RadioService.class.getName(), intent.getComponent().getClassName());

        // Sending the operation by hand stands in for the alarm going off. The station must then
        // show as idle, and the service must no longer be playing.
        alarm.operation.send();
        Device.awaitState(activity, "Jazz Club  [idle]");
        assertFalse(Device.Services.get(RadioService.class).isPlaying());
    }

    @Test
    public void cancelRemovesTheTimer() {
        SleepTimerActivity timer = startTimer(20);

        timer.findViewById(R.id.cancel).performClick();
        // Idling runs whatever the cancel click left queued on the main looper before the alarm
        // and the toast are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(timer.getString(R.string.sleep_timer_cancelled_message), ShadowToast.getTextOfLatestToast());
    }
}
