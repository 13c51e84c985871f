/*
 * Ad listener that only writes each ad lifecycle event to the log, turning a failure code into a
 * readable reason.
 */
package com.eltevio.radio.mobile.android.utils;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class LogAdListener extends AdListener {

	private static final String TAG = "== LogAdListener - ";

	@Override
	public void onAdLoaded() {
		Log.i(TAG, "=== onAdLoaded()");
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// A code outside the four handled cases leaves the reason empty, so the log shows
		// onAdFailedToLoad().
		String errorReason = "";
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason = "No fill";
				break;
		}

		// For example, ERROR_CODE_NO_FILL logs onAdFailedToLoad(No fill).
		Log.i(TAG, "=== onAdFailedToLoad() => " + String.format("onAdFailedToLoad(%s)", errorReason));
	}

	@Override
	public void onAdOpened() {
		Log.i(TAG, "=== onAdOpened()");
	}

	@Override
	public void onAdClosed() {
		Log.i(TAG, "=== onAdClosed()");
	}

	@Override
	public void onAdLeftApplication() {
		Log.i(TAG, "=== onAdLeftApplication()");
	}
}
