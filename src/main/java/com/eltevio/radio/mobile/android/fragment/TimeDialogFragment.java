package com.eltevio.radio.mobile.android.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

/**
 * Dialog for picking the alarm time. Call setHour and setMinute before showing it and setListener
 * before a time is set: the time set goes to the listener.
 */
public class TimeDialogFragment extends DialogFragment {
    private int hour;
    private int minute;
    private TimeDialogFragmentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt with a recreated activity, the fragment listens to that activity; the dialog
        // restores the time it showed.
        if (savedInstanceState != null) {
            listener = (TimeDialogFragmentListener) getActivity();
        }
        return new TimePickerDialog(getActivity(), listener, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setListener(TimeDialogFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Receives onTimeSet(TimePicker view, int hourOfDay, int minute).
     */
    public interface TimeDialogFragmentListener extends TimePickerDialog.OnTimeSetListener {
    }
}
