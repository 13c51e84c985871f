package com.eltevio.radio.mobile.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.activity.AlarmActivity;

/**
 * Dialog for picking alarm repeat days. Call setRepeatDays before it is shown and setListener
 * before OK is pressed: a null array fails in onCreateDialog, and a null listener fails on OK. A
 * fragment rebuilt with its activity keeps its days and listens to that activity.
 */
public class RepeatDialogFragment extends DialogFragment {
    private boolean[] repeatDays;
    private boolean[] repeatDaysTmp;
    private RepeatDialogFragmentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt with a recreated activity, the fragment takes the days back from its state and
        // the activity as its listener.
        if (savedInstanceState != null) {
            repeatDays = savedInstanceState.getBooleanArray("repeatDays");
            listener = (RepeatDialogFragmentListener) getActivity();
        }
        // Use a temp array in case of cancel
        repeatDaysTmp = new boolean[repeatDays.length];
        // Checks go to the copy, so Cancel or dismissing leaves repeatDays unchanged.
        System.arraycopy(repeatDays, 0, repeatDaysTmp, 0, repeatDays.length);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alarm_repeat_label));
        // The array length must match the day labels; each check writes the tapped index.
        builder.setMultiChoiceItems(AlarmActivity.sAlarmDaysFullDisplayValues, repeatDaysTmp, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                repeatDaysTmp[which] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.action_ok_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The edited copy itself becomes repeatDays and goes to the listener; the next
                // dialog makes a fresh copy, so later edits never reach the array the listener
                // received.
                repeatDays = repeatDaysTmp;
                listener.onRepeatDialodPositiveButtonClick(repeatDays);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.action_cancel_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The days as checked so far, which the dialog's list shows again.
        outState.putBooleanArray("repeatDays", repeatDaysTmp);
    }

    public void setRepeatDays(boolean[] repeatDays) {
        this.repeatDays = repeatDays;
    }

    public void setListener(RepeatDialogFragmentListener listener) {
        this.listener = listener;
    }

    public interface RepeatDialogFragmentListener {
        void onRepeatDialodPositiveButtonClick(boolean[] repeatDays);
    }
}
