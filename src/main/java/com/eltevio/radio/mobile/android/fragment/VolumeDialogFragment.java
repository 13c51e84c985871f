package com.eltevio.radio.mobile.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.eltevio.radio.mobile.android.R;

/**
 * Dialog for picking the alarm volume. Call setVolume before showing it and setListener before OK
 * is pressed; a null listener fails when OK is clicked. A fragment rebuilt with its activity keeps
 * its volume and listens to that activity.
 */
public class VolumeDialogFragment extends DialogFragment {
    private SeekBar volumeSeekBar;
    private int volume;
    private VolumeDialogFragmentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt with a recreated activity, the fragment takes the volume back from its state and
        // the activity as its listener.
        if (savedInstanceState != null) {
            volume = savedInstanceState.getInt("volume");
            listener = (VolumeDialogFragmentListener) getActivity();
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alarm_volume_label));
        // Get the layout inflater
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = layoutInflater.inflate(R.layout.a_volume_layout, null);
        // setPadding takes pixels, so the on-screen spacing varies with screen density.
        view.setPadding(30, 50, 30, 50);
        builder.setView(view);

        // Read the content
        volumeSeekBar = (SeekBar) view.findViewById(R.id.volumeSeekBar);

        // The stored volume is applied once when the dialog is built; the SeekBar clamps values
        // outside its range.
        volumeSeekBar.setProgress(volume);

        // Callbacks
        builder.setPositiveButton(R.string.action_ok_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Kept so a later dialog from this fragment starts at the last accepted value;
                // Cancel leaves it unchanged.
                volume = volumeSeekBar.getProgress();
                listener.onVolumeDialodPositiveButtonClick(volumeSeekBar.getProgress());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.action_cancel_label, new DialogInterface.OnClickListener() {
            @Override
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
        outState.putInt("volume", volume);
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setListener(VolumeDialogFragmentListener listener) {
        this.listener = listener;
    }

    public interface VolumeDialogFragmentListener {
        void onVolumeDialodPositiveButtonClick(int volume);
    }
}
