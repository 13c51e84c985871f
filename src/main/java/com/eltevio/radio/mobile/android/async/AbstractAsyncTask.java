/*
 * Wraps AsyncTask so every task first checks connectivity on the UI thread. When offline, it shows
 * a toast, cancels the task and calls onPostExecute(null) directly, because a cancelled AsyncTask
 * does not deliver onPostExecute itself. Background work runs in the subclass's
 * processDoInBackground. Any exception there is printed and becomes a null result, so subclasses
 * must treat null as both offline and failure.
 */
package com.eltevio.radio.mobile.android.async;

import android.content.Context;
import android.os.AsyncTask;

import com.eltevio.radio.mobile.android.utils.Utils;

public abstract class AbstractAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	protected final Context context;
	protected String loadingTitle;
	protected String loadingMessage;

	protected AbstractAsyncTask(Context context, String loadingTitle,
			String loadingMessage) {
		this.context = context;
		this.loadingTitle = loadingTitle;
		this.loadingMessage = loadingMessage;
	}

	protected AbstractAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// Check if Android is connected
		if (!Utils.isOnline(context)) {
			Utils.showConnectionErrorToast(context);
			// Cancel the execution
			super.cancel(false);
			// Calling this by hand gives offline runs the same null-result path that a failed
			// background run takes.
			onPostExecute(null);
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		Result res = null;
		try {
			res = processDoInBackground(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	protected abstract Result processDoInBackground(Params... params);

	@Override
	protected void onPostExecute(Result result) {
	}
}
