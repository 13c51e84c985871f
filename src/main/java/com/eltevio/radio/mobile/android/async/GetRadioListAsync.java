package com.eltevio.radio.mobile.android.async;

import android.content.Context;
import android.text.format.DateUtils;

import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.helper.PreferenceHelper;
import com.eltevio.radio.mobile.android.helper.RadioHelper;
import com.eltevio.radio.mobile.android.model.Radio;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads radios from the DB, first saving a list passed as the single parameter. It downloads again
 * when the DB is empty or the last update is over an hour old.
 */
public class GetRadioListAsync extends
		AbstractAsyncTask<List<Radio>, Integer, List<Radio>> {

	private final Context mContext;
	private final AsyncListener<List<Radio>> mListener;

	public GetRadioListAsync(Context context, AsyncListener<List<Radio>> listener) {
		super(context, "", "");
		mContext = context;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		// The listener hears of the start first: when offline, super.onPreExecute calls
		// onPostExecute(null) at once.
		mListener.onPreExecute();
		super.onPreExecute();
	}

	@Override
	protected List<Radio> processDoInBackground(List<Radio>... params) {
		Map<Integer, Radio> existingRadios = null;
		// Only runs when exactly one list is passed. The list is indexed by number so its
		// positions can carry over to the download.
		if (params != null && params.length == 1) {
			List<Radio> radiosToSave = params[0];
			RadioHelper.instance.updateRadiosInDb(context,
					radiosToSave);
			existingRadios = new HashMap<Integer, Radio>(radiosToSave.size());
			for (Radio radio : radiosToSave) {
				existingRadios.put(radio.getNumber(), radio);
			}
		}
		List<Radio> radios = RadioHelper.instance.loadAllRadiosFromDb(mContext);
		long previousRadiosUpdateTime = PreferenceHelper
				.getLastRadiosUpdateTime(mContext);
		long currentTime = System.currentTimeMillis();
		// Example: an update 3,600,001 ms ago is past the 3,600,000 ms hour, so the list is
		// downloaded again.
		boolean radiosOutDated = (currentTime - previousRadiosUpdateTime > DateUtils.HOUR_IN_MILLIS);
		if (radios == null || radios.isEmpty() || radiosOutDated) {
			String url = mContext.getResources()
					.getString(R.string.app_radios_url);
			radios = RadioHelper.instance.loadRadiosFromUrl(url);
			// An empty download leaves the DB and the timestamp untouched, so the next run tries
			// again, and the radios the DB holds are returned.
			if (!radios.isEmpty()) {
				// We want to preserve the position in DB:
				if (existingRadios != null) {
					for (Radio radio : radios) {
						Radio existingRadio = existingRadios.get(radio
								.getNumber());
						if (existingRadio != null) {
							radio.setPosition(existingRadio.getPosition());
						}
					}
				}
				// Only matched numbers get a saved position; new radios keep the position from the
				// download.
				RadioHelper.instance.addOrUpdateRadiosToDb(mContext, radios);
				PreferenceHelper.setLastRadiosUpdateTime(mContext,
						currentTime);
			}
			// Reloaded so the result is what the DB holds after the merge, or still holds after an
			// empty download.
			radios = RadioHelper.instance.loadAllRadiosFromDb(mContext);
		}
		return radios;
	}

	@Override
	protected void onPostExecute(List<Radio> result) {
		super.onPostExecute(result);
		mListener.onPostExecute(result);
	}

	public interface AsyncListener<Result> {
		void onPreExecute();
		void onPostExecute(Result result);
	}
}
