/*
 * Shows every radio in a single-choice AlertDialog and reports the one picked when OK is pressed.
 * The choice lives in selectedRadio: a row tap sets it, onSaveInstanceState saves it and
 * onCreateDialog restores it. When the fragment is made by hand, setListener must be called before
 * OK can be pressed. When the fragment is re-created, the hosting activity is cast to the
 * listener, so that activity must implement RadiosDialogFragmentListener.
 */
package com.eltevio.radio.mobile.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.eltevio.radio.mobile.android.MainApplication;
import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.adapter.RadioArrayAdapter;
import com.eltevio.radio.mobile.android.model.Radio;

/**
 * Dialog for picking the alarm radio among all radios. The radio chosen goes to the listener on OK;
 * Cancel changes nothing.
 */
public class RadiosDialogFragment extends DialogFragment {
    private Radio selectedRadio;
    private RadiosDialogFragmentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cleared first so that building the dialog again without saved state does not report an
        // earlier choice.
        selectedRadio = null;
        // Rebuilt with a recreated activity, the fragment takes the radio chosen back from its
        // state and the activity as its listener.
        if (savedInstanceState != null) {
            selectedRadio = (Radio) savedInstanceState.getSerializable("selectedRadio");
            listener = (RadiosDialogFragmentListener) getActivity();
        }
        // The radios are read from MainApplication each time the dialog is built.
        final RadioArrayAdapter adapter = new RadioArrayAdapter(getActivity(), R.layout.a_radio_list_item,
                R.layout.a_radio_list_item, ((MainApplication) getActivity().getApplication()).getAllRadios(), true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alarm_radio_label));
        // -1 starts with no row checked, even when a choice was restored. The restored radio is
        // still reported on OK, but it is not shown as checked.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each tap replaces the choice; the listener hears nothing until OK.
                selectedRadio = adapter.getItem(which);
            }
        });
        builder.setPositiveButton(R.string.action_ok_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // OK with no radio chosen changes nothing.
                if (selectedRadio != null) {
                    listener.onRadioDialodPositiveButtonClick(selectedRadio);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.action_cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel drops the choice without calling the listener.
                dialog.cancel();
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when nothing was picked, and the restore then yields null again.
        outState.putSerializable("selectedRadio", selectedRadio);
    }

    public void setListener(RadiosDialogFragmentListener listener) {
        this.listener = listener;
    }

    public interface RadiosDialogFragmentListener {
        void onRadioDialodPositiveButtonClick(Radio radio);
    }
}
