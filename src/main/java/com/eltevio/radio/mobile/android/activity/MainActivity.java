/*
 * Startup screen that loads the radio list in the background through GetRadioListAsync, showing a
 * progress bar and a status message while it runs. When the task's result is non-empty, it reports
 * the count, opens RadioActivity and finishes itself. On a null or empty result it stays on screen
 * showing the failure message.
 */
package com.eltevio.radio.mobile.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.async.GetRadioListAsync;
import com.eltevio.radio.mobile.android.model.Radio;

import java.util.List;

public class MainActivity extends Activity implements GetRadioListAsync.AsyncListener<List<Radio>> {

	private static final String TAG = "== MainActivity - ";
	
	private ProgressBar progressBar;
	private TextView message;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "=== onCreate() => " + this.toString());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		progressBar = (ProgressBar) findViewById(R.id.progress);
		message = (TextView) findViewById(R.id.message);
		
		// The activity is both context and listener, so the task reports back through onPreExecute
		// and onPostExecute below.
		new GetRadioListAsync(this, this).execute();
	}

	@Override
	public void onPreExecute() {
		progressBar.setVisibility(View.VISIBLE);
		message.setText(getString(R.string.app_radios_update_title));
	}
	
	@Override
	public void onPostExecute(List<Radio> result) {
		// Null and empty both count as failure: the message stays on screen and no navigation
		// happens.
		if (result == null || result.isEmpty()) {
			message.setText(getString(R.string.app_radios_update_done_ko));
		} else {
			// The format string takes the number of radios loaded.
			message.setText(getString(R.string.app_radios_update_done_ok, result.size()));
			launchRadio();
		}
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Launch the radio activity and finish this activity.
	 */
	private void launchRadio() {
		Intent i = new Intent(this, RadioActivity.class);
		startActivity(i);
		// Finishing removes this screen, so Back from the radio screen does not return to it.
		finish();
	}
}
