/*
 * Screen for editing and scheduling the radio alarm. onCreate loads the saved alarm from
 * PreferenceHelper into working fields, shows it, and seeds four picker dialogs. Each dialog's
 * callback writes its choice back into the matching field and label. Nothing is persisted until
 * Save, which, only when a radio is chosen, writes every field to preferences and then calls
 * updateAlarmManager to schedule or cancel a broadcast to AlarmReceiver. Cancel and Save both
 * leave through onBackPressed, and onPause reports by toast whether an alarm is scheduled.
 */
package com.eltevio.radio.mobile.android.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.eltevio.radio.mobile.android.MainApplication;
import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.fragment.RadiosDialogFragment;
import com.eltevio.radio.mobile.android.fragment.RepeatDialogFragment;
import com.eltevio.radio.mobile.android.fragment.TimeDialogFragment;
import com.eltevio.radio.mobile.android.fragment.VolumeDialogFragment;
import com.eltevio.radio.mobile.android.helper.PreferenceHelper;
import com.eltevio.radio.mobile.android.model.Radio;
import com.eltevio.radio.mobile.android.receiver.AlarmReceiver;
import com.eltevio.radio.mobile.android.utils.BitmapsCache;

import java.util.Calendar;

public class AlarmActivity extends AbstractActivity implements RadiosDialogFragment.RadiosDialogFragmentListener, 
																RepeatDialogFragment.RepeatDialogFragmentListener, 
																TimeDialogFragment.TimeDialogFragmentListener, 
																VolumeDialogFragment.VolumeDialogFragmentListener {
	/**
	 * Alarm settings
	 */
	private LinearLayout mAlarmRadioLayout,
							mAlarmTimeLayout,
							mAlarmRepeatLayout,
							mAlarmVolumeLayout;
	
	private ImageView mRadioLogoImageView;
	
	private TextView mRadioNameTextView,
						mTimeTextView,
						mRepeatTextView,
						mVolumeTextView;
	
	private CheckBox mAlarmEnabledCheckBox;
	
	private Button mCancelButton,
					mSaveButton;
	
	/**
	 * Seven labels indexed Monday=0 to Sunday=6, matching the day indexes of mAlarmRepeatDays and
	 * the per-day preference keys; being static, they are built on the first onCreate in the
	 * process and shared by later instances.
	 */
	public static CharSequence[] sAlarmDaysFullDisplayValues;
	public static CharSequence[] sAlarmDaysShortDisplayValues;
	
	/**
	 * Working copy of the edited alarm: the checkbox and dialogs change these fields, and only
	 * Save copies them to preferences.
	 */
	private boolean mAlarmEnabled;
	/**
	 * One flag per day, in the same index order as the day labels.
	 */
	private boolean[] mAlarmRepeatDays;
	
	private Radio mAlarmRadio;
	private int mAlarmTimeHour, mAlarmTimeMinute, mAlarmVolumePercent;
	
	/**
	 * Dialog dependencies
	 */
	private RadiosDialogFragment mRadiosDialogFragment;
	private RepeatDialogFragment mRepeatDialogFragment;
	private TimeDialogFragment mTimeDialogFragment;
	private VolumeDialogFragment mVolumeDialogFragment;
	
	/**
	 * AlarmManager & temp variables
	 */
	private AlarmManager alarmManager;
	/**
	 * Reported by the toast in onPause. It starts from the saved state, where an enabled alarm with
	 * a radio was scheduled by Save, and follows each Save.
	 */
	private boolean alarmSet;
	
	@Override
	protected int getContentView() {
		return R.layout.activity_alarm;
	}

	@Override
	protected int getContentTitle() {
		return R.string.app_menu_alarm_title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		// Filled only when still null, so later instances reuse the labels built the first time.
		if (sAlarmDaysFullDisplayValues == null) {
			sAlarmDaysFullDisplayValues = new String[] {
				getString(R.string.day_monday_full_label),
				getString(R.string.day_tuesday_full_label),
				getString(R.string.day_wednesday_full_label),
				getString(R.string.day_thursday_full_label),
				getString(R.string.day_friday_full_label),
				getString(R.string.day_saturday_full_label),
				getString(R.string.day_sunday_full_label),
			};
		}
		
		if (sAlarmDaysShortDisplayValues == null) {
			sAlarmDaysShortDisplayValues = new String[] {
					getString(R.string.day_monday_short_label),
					getString(R.string.day_tuesday_short_label),
					getString(R.string.day_wednesday_short_label),
					getString(R.string.day_thursday_short_label),
					getString(R.string.day_friday_short_label),
					getString(R.string.day_saturday_short_label),
					getString(R.string.day_sunday_short_label),
			};
		}
		
		mAlarmEnabledCheckBox = (CheckBox) findViewById(R.id.alarmEnabled);
		mAlarmEnabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				// Only the working flag changes here; preferences and any scheduled alarm stay as
				// they were until Save.
				mAlarmEnabled = isChecked;
			}
		});
		
		mRadioNameTextView = (TextView) findViewById(R.id.radioName);
		mRadioLogoImageView = (ImageView) findViewById(R.id.radioLogo);
		
		mTimeTextView = (TextView) findViewById(R.id.time);
		mRepeatTextView = (TextView) findViewById(R.id.repeat);
		mVolumeTextView = (TextView) findViewById(R.id.volume);
		
		mAlarmRadioLayout = (LinearLayout) findViewById(R.id.radioSelector);
		mAlarmRadioLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				mRadiosDialogFragment.show(getSupportFragmentManager(), "radioPicker");
			}
		});
		
		mAlarmTimeLayout = (LinearLayout) findViewById(R.id.timeSelector);
		mAlarmTimeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				// Seeds the dialog with the current working time so it opens at the last chosen
				// value rather than the one loaded in onCreate.
				mTimeDialogFragment.setHour(mAlarmTimeHour);
				mTimeDialogFragment.setMinute(mAlarmTimeMinute);
				mTimeDialogFragment.show(getSupportFragmentManager(), "timePicker");
			}
		});
		
		mAlarmRepeatLayout = (LinearLayout) findViewById(R.id.repeatSelector);
		mAlarmRepeatLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				mRepeatDialogFragment.show(getSupportFragmentManager(), "repeatPicker");
			}
		});
		
		mAlarmVolumeLayout = (LinearLayout) findViewById(R.id.volumeSelector);
		mAlarmVolumeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				mVolumeDialogFragment.show(getSupportFragmentManager(), "volumePicker");
			}
		});
		
		mCancelButton = (Button) findViewById(R.id.cancel);
		mCancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				// Restore state
				mAlarmEnabled = PreferenceHelper.isAlarmEnabled(AlarmActivity.this);
				
				// Go back
				onBackPressed();
			}
		});
		
		mSaveButton = (Button) findViewById(R.id.save);
		mSaveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				// Save state
				if (mAlarmRadio != null) {
					// Reached only with a radio chosen; otherwise nothing is written or scheduled
					// and Save acts like Cancel.
					PreferenceHelper.setAlarmEnabled(AlarmActivity.this, mAlarmEnabled);
					PreferenceHelper.setAlarmRadioNumber(AlarmActivity.this, mAlarmRadio.getNumber());
					PreferenceHelper.setAlarmHour(AlarmActivity.this, mAlarmTimeHour);
					PreferenceHelper.setAlarmMinute(AlarmActivity.this, mAlarmTimeMinute);
					PreferenceHelper.setAlarmVolume(AlarmActivity.this, mAlarmVolumePercent);
					
					// Each day flag is stored under its index 0 to 6, the same index
					// isAlarmEnabledForDay reads back in onCreate.
					for (int i = 0; i < mAlarmRepeatDays.length; i++) {
						PreferenceHelper.setAlarmEnabledForDay(AlarmActivity.this, mAlarmRepeatDays[i], i);
					}
					
					// Set the alarm
					updateAlarmManager();
				}
				
				// Go back
				onBackPressed();
			}
		});
		
		// Get Alarm state or defaults
		mAlarmEnabled = PreferenceHelper.isAlarmEnabled(this);
		// Null when the stored number matches no radio in the application's list; the radio name
		// and logo are then left as laid out, and Save will not persist anything.
		mAlarmRadio = ((MainApplication) getApplication()).getRadioByNumber(PreferenceHelper.getAlarmRadioNumber(this));
		alarmSet = mAlarmEnabled && mAlarmRadio != null;
		mAlarmTimeHour = PreferenceHelper.getAlarmHour(this);
		mAlarmTimeMinute = PreferenceHelper.getAlarmMinute(this);
		mAlarmVolumePercent = PreferenceHelper.getAlarmVolume(this);
		// Built in index order 0 to 6 so that position i matches day label i.
		mAlarmRepeatDays = new boolean[] {
			PreferenceHelper.isAlarmEnabledForDay(this, 0),
			PreferenceHelper.isAlarmEnabledForDay(this, 1),
			PreferenceHelper.isAlarmEnabledForDay(this, 2),
			PreferenceHelper.isAlarmEnabledForDay(this, 3),
			PreferenceHelper.isAlarmEnabledForDay(this, 4),
			PreferenceHelper.isAlarmEnabledForDay(this, 5),
			PreferenceHelper.isAlarmEnabledForDay(this, 6),
		};

		// Init. layout according saved state
		mAlarmEnabledCheckBox.setChecked(mAlarmEnabled);
		if (mAlarmRadio != null) {
			mRadioNameTextView.setText(mAlarmRadio.getName());
			BitmapsCache.displayImageInView(mAlarmRadio.getLogo(), mRadioLogoImageView);
		}
		// Zero-padded, e.g. hour 7 and minute 5 show as "07 : 05".
		mTimeTextView.setText(String.format("%02d : %02d", mAlarmTimeHour, mAlarmTimeMinute));
		// For example, 80 shows as "80 %"; %% yields the literal percent sign.
		mVolumeTextView.setText(String.format("%s %%", mAlarmVolumePercent));
		mRepeatTextView.setText(getSelectedDaysSummary(mAlarmRepeatDays, getString(R.string.alarm_repeat_none_label)));

		
		// Init. dialogs with saved state
		mRadiosDialogFragment = new RadiosDialogFragment();
		// Dialogs are created after the state is loaded so each starts from the saved values; the
		// click listeners above read these fields, which are set before any click can arrive.
		mRadiosDialogFragment.setListener(this);
		mRepeatDialogFragment = new RepeatDialogFragment();
		mRepeatDialogFragment.setRepeatDays(mAlarmRepeatDays);
		mRepeatDialogFragment.setListener(this);
		mTimeDialogFragment = new TimeDialogFragment();
		mTimeDialogFragment.setHour(mAlarmTimeHour);
		mTimeDialogFragment.setMinute(mAlarmTimeMinute);
		mTimeDialogFragment.setListener(this);
		mVolumeDialogFragment = new VolumeDialogFragment();
		mVolumeDialogFragment.setVolume(mAlarmVolumePercent);
		mVolumeDialogFragment.setListener(this);
	}
	
	@Override
	protected void onPause() {
		// Shown on every pause, including leaving by Cancel or Save; it reflects the last
		// schedule, not the unsaved checkbox.
		if (alarmSet) {
			Toast.makeText(this, getString(R.string.alarm_enabled_message), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.alarm_disabled_message), Toast.LENGTH_SHORT).show();
		}
		
		super.onPause();
	}

	/**
	 * Radio selection listener implementation
	 */
	@Override
	public void onRadioDialodPositiveButtonClick(Radio radio) {
		// Only the working choice and its labels change; nothing is saved here.
		mAlarmRadio = radio;
		
		mRadioNameTextView.setText(radio.getName());
		BitmapsCache.displayImageInView(radio.getLogo(), mRadioLogoImageView);
	}
	
	/**
	 * Repeat selection listener implementation
	 */
	@Override
	public void onRepeatDialodPositiveButtonClick(boolean[] repeatDays) {
		// Keeps the array the dialog passes; its length drives the save loop and the intent
		// extras.
		mAlarmRepeatDays = repeatDays;
		
		mRepeatTextView.setText(getSelectedDaysSummary(mAlarmRepeatDays, getString(R.string.alarm_repeat_none_label)));
	}
	
	/**
	 * Time selection listener implementation
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		mAlarmTimeHour = hourOfDay;
		mAlarmTimeMinute = minute;
		
		mTimeTextView.setText(String.format("%02d : %02d", hourOfDay, minute));
	}

	/**
	 * Volume selection listener implementation
	 */
	@Override
	public void onVolumeDialodPositiveButtonClick(int volume) {
		mAlarmVolumePercent = volume;
		
		mVolumeTextView.setText(String.format("%s %%", volume));
	}
	
	/**
	 * Helper: Get the summary of a repeat selection
	 */
	private static String getSelectedDaysSummary(boolean[] selectedDays, String defaultMessage) {
		StringBuilder repeat = new StringBuilder();
        // Example: flags true only at 0 and 2 give short label 0 followed by ". ", then short
        // label 2 followed by ". "; with no true flag the builder stays empty and defaultMessage
        // is returned.
        for (int i = 0; i < selectedDays.length; i++) {
            if (selectedDays[i]) {
            	repeat.append(sAlarmDaysShortDisplayValues[i]).append(". ");
            }
        }
        return repeat.length() != 0
            ? repeat.toString()
            : defaultMessage;
	}
	
	/**
	 * Set the alarm using selected values or cancel an existing alarm.
	 * 
	 */
	private void updateAlarmManager() {
		// Same target and request code 0 on every call, so the PendingIntent matches the one from
		// any earlier Save; FLAG_UPDATE_CURRENT then replaces its extras, and cancel in the
		// disabled branch relies on that match.
		Intent intent = new Intent(this, AlarmReceiver.class);
		
		boolean daySelected = false;
		// daySelected ends true when any flag is true: once set, the OR keeps it true for the rest
		// of the loop.
		for (int i = 0; i < mAlarmRepeatDays.length; i++) {
			// Each day's flag reaches the receiver as extra alarm_day_0 through alarm_day_6.
			intent.putExtra("alarm_day_"+i, mAlarmRepeatDays[i]);
			
			if (daySelected || mAlarmRepeatDays[i]) {
				daySelected = true;
			} else {
				daySelected = false;
			}
		}
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if (mAlarmEnabled) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			
			// The trigger is the next chosen hour and minute, today's or else tomorrow's, with seconds
			// zeroed so it fires on the minute.
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MINUTE, mAlarmTimeMinute);
			calendar.set(Calendar.HOUR_OF_DAY, mAlarmTimeHour);
			// Example: at 08:30 with 07:00 chosen, today's 07:00 has passed, so the trigger moves
			// to 07:00 tomorrow; a trigger equal to now also moves a day.
			if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			// With any repeat day the broadcast fires daily at that time, carrying the day flags;
			// with none, a one-shot alarm is set whose intent also carries no_repeat.
			if (daySelected) {
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
			} else {
				intent.putExtra("no_repeat", true);
				// Same request code, so FLAG_UPDATE_CURRENT adds no_repeat to the existing
				// PendingIntent rather than creating a second one.
				PendingIntent pendingIntentNoRepeat = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentNoRepeat);
			}
			
			// Keeps the onPause toast in step with what was just scheduled.
			alarmSet = true;
		} else {
			// Cancel current alarm if any
			alarmManager.cancel(pendingIntent);
			alarmSet = false;
		}
	}
	
}
