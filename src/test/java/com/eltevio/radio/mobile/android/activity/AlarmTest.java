/*
 * Drives the alarm screen through its four selector dialogs (station, time, repeat days, volume),
 * then checks what Save or Cancel leaves in PreferenceHelper and in the shadow AlarmManager. Each
 * test first runs Device.setUp() and starts the app, so the station list is loaded before the
 * alarm screen opens. A ring is simulated by sending the scheduled PendingIntent and idling the
 * main looper; a started RadioActivity, or none, shows whether today was a chosen day. Dialog
 * choices are also checked to survive a recreation of the screen.
 */
package com.eltevio.radio.mobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import com.eltevio.radio.mobile.android.Device;
import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.helper.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Index order matches the day numbers PreferenceHelper uses: 0 is Monday and 4 is Friday, as
     * the saved-days check below expects.
     */
    private static final List<String> WEEK = Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday");
    /**
     * Today's full English day name, spelled as in WEEK, so it can be passed to choose() or
     * removed from a copy of WEEK.
     */
    private static final String TODAY = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());

    private Context context;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Device.startApp();
        context = RuntimeEnvironment.getApplication();
        // The shadow records each alarm set or cancelled through the real AlarmManager, so tests
        // can read its interval, trigger time and intent.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Clicks the selector row, idles the main looper so the dialog is built and shown, and returns
     * the newest dialog.
     */
    private static AlertDialog dialogOf(AlarmActivity alarm, int selector) {
        alarm.findViewById(selector).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's click handler and the dismissal run before the caller reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the alarm screen and makes each choice in its dialog; the days are those left checked. */
    private static AlarmActivity choose(String station, int hour, int minute, int volume, List<String> days) {
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        // A null station skips the station dialog and leaves the screen with no station chosen.
        if (station != null) {
            AlertDialog radios = dialogOf(alarm, R.id.radioSelector);
            shadowOf(radios.getListView()).clickFirstItemContainingText(station);
            ok(radios);
        }
        TimePickerDialog time = (TimePickerDialog) dialogOf(alarm, R.id.timeSelector);
        time.updateTime(hour, minute);
        ok(time);
        AlertDialog repeat = dialogOf(alarm, R.id.repeatSelector);
        ListView list = repeat.getListView();
        for (int i = 0; i < WEEK.size(); i++) {
            // Toggles only rows whose checked state differs from the wanted one, so the result
            // does not depend on which days start checked; rows are matched by their text, not by
            // WEEK's order.
            if (list.isItemChecked(i) != days.contains(list.getItemAtPosition(i).toString())) {
                shadowOf(list).performItemClick(i);
            }
        }
        ok(repeat);
        AlertDialog volumeDialog = dialogOf(alarm, R.id.volumeSelector);
        ((SeekBar) volumeDialog.findViewById(R.id.volumeSeekBar)).setProgress(volume);
        ok(volumeDialog);
        return alarm;
    }

    @Test
    public void saveKeepsTheChoicesAndSetsADailyAlarm() {
        AlarmActivity alarm = choose("Pop Station", 6, 30, 60, Arrays.asList("Monday", "Friday"));
        assertEquals("Pop Station", Device.text(alarm.getWindow().getDecorView(), R.id.radioName));
        alarm.findViewById(R.id.save).performClick();

        // 5 is the number stored for Pop Station, while 1 is Jazz Club's (see
        // cancelKeepsTheSavedAlarm).
        assertEquals(5, PreferenceHelper.getAlarmRadioNumber(context));
        assertEquals(6, PreferenceHelper.getAlarmHour(context));
        assertEquals(30, PreferenceHelper.getAlarmMinute(context));
        assertEquals(60, PreferenceHelper.getAlarmVolume(context));
        for (int day = 0; day < 7; day++) {
            // Only days 0 and 4, Monday and Friday, are enabled; the day name serves as the
            // assertion message.
            assertEquals(WEEK.get(day), day == 0 || day == 4, PreferenceHelper.isAlarmEnabledForDay(context, day));
        }
        // getNextScheduledAlarm removes the alarm from the shadow's list as it returns it, whereas
        // peekNextScheduledAlarm only reads it.
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.triggerAtTime);
        // Only hour and minute are compared, so the check does not depend on which day the alarm
        // first fires.
        assertEquals("06:30", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
    }

    @Test
    public void withNoDayTheAlarmRingsOnceAtTheTimeToCome() {
        // Midnight has passed today, so the alarm rings at the next one.
        choose("Jazz Club", 0, 0, 50, Collections.<String>emptyList()).findViewById(R.id.save).performClick();

        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        // An interval of 0 is a one-shot alarm, unlike the daily interval above, and its
        // PendingIntent carries no_repeat set to true.
        assertEquals(0, scheduled.interval);
        assertTrue(scheduled.triggerAtTime > System.currentTimeMillis());
        assertTrue(shadowOf(scheduled.operation).getSavedIntent().getBooleanExtra("no_repeat", false));
    }

    @Test
    public void savingItDisabledCancelsTheAlarm() {
        choose("Jazz Club", 7, 0, 50, WEEK).findViewById(R.id.save).performClick();
        // A fresh screen reads the saved alarm; one click on the enabled switch then turns it off
        // before saving.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();

        alarm.findViewById(R.id.alarmEnabled).performClick();
        alarm.findViewById(R.id.save).performClick();

        assertFalse(PreferenceHelper.isAlarmEnabled(context));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void cancelKeepsTheSavedAlarm() {
        choose("Jazz Club", 7, 0, 50, WEEK).findViewById(R.id.save).performClick();

        choose("Pop Station", 9, 15, 80, WEEK).findViewById(R.id.cancel).performClick();

        // Cancel left both the stored choice (station 1, Jazz Club, at 7) and the single alarm
        // from the first save in place.
        assertEquals(1, PreferenceHelper.getAlarmRadioNumber(context));
        assertEquals(7, PreferenceHelper.getAlarmHour(context));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    /** Recreates the screen, as a rotation does, confirms the dialog left open and reads the field. */
    private static String recreateAndConfirm(ActivityController<AlarmActivity> controller, int field) {
        // recreate() runs the destroy and create cycle of a configuration change; the dialog shown
        // afterwards is the one restored from saved state, so confirming it proves the choice
        // survived.
        controller.recreate();
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        return Device.text(controller.get().getWindow().getDecorView(), field);
    }

    @Test
    public void theOpenDialogsKeepTheirChoicesWhenTheScreenIsRecreated() {
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class).setup();

        // The station is clicked but not confirmed before the recreation.
        shadowOf(dialogOf(controller.get(), R.id.radioSelector).getListView()).clickFirstItemContainingText("Pop Station");
        assertEquals("Pop Station", recreateAndConfirm(controller, R.id.radioName));

        ((TimePickerDialog) dialogOf(controller.get(), R.id.timeSelector)).updateTime(6, 45);
        // Robolectric's restored clock picker loses its hour; the minute shows the choice arrived.
        assertTrue(recreateAndConfirm(controller, R.id.time).endsWith(" : 45"));

        ListView days = dialogOf(controller.get(), R.id.repeatSelector).getListView();
        // Clicking days 1 to 6 toggles Tuesday to Sunday; the expected "Mon. " shows they all
        // started checked along with Monday, and only Monday is left.
        for (int day = 1; day < WEEK.size(); day++) {
            shadowOf(days).performItemClick(day);
        }
        assertEquals("Mon. ", recreateAndConfirm(controller, R.id.repeat));

        ((SeekBar) dialogOf(controller.get(), R.id.volumeSelector).findViewById(R.id.volumeSeekBar)).setProgress(30);
        assertEquals("30 %", recreateAndConfirm(controller, R.id.volume));
    }

    @Test
    public void saveWithNoStationSavesNothing() {
        choose(null, 9, 15, 80, WEEK).findViewById(R.id.save).performClick();

        // With no station the save stores nothing: the hour still reads 8, not the chosen 9, and
        // no alarm is scheduled.
        assertEquals(8, PreferenceHelper.getAlarmHour(context));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    private void ring() throws Exception {
        // Fires the alarm by sending its PendingIntent; idling the looper lets the receiving code
        // run and start the radio screen, or not.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onAChosenDayTheAlarmPlaysItsStationAtItsVolume() throws Exception {
        choose("Pop Station", 7, 0, 60, Collections.singletonList(TODAY)).findViewById(R.id.save).performClick();

        ring();
        // The intent the ring started is used to build the RadioActivity, so the screen sees the
        // alarm's extras.
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        Device.awaitState(radio, "Pop Station  [playing]");
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The expected volume uses integer division: for example, a maximum of 15 at 60 % gives 15
        // * 60 / 100 = 9.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void onOtherDaysTheAlarmStaysSilent() throws Exception {
        List<String> otherDays = new ArrayList<>(WEEK);
        // Removing today leaves six days, so a ring today must start no activity.
        otherDays.remove(TODAY);
        choose("Pop Station", 7, 0, 60, otherDays).findViewById(R.id.save).performClick();

        ring();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
