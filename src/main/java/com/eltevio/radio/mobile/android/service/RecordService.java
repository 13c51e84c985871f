package com.eltevio.radio.mobile.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.eltevio.radio.mobile.android.helper.RecordHelper;
import com.eltevio.radio.mobile.android.model.Radio;
import com.eltevio.radio.mobile.android.model.Record;
import com.eltevio.radio.mobile.android.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;

import org.apache.commons.io.IOUtils;

/**
 * Bound service that records one radio stream to a file on a background thread. The record is
 * prepared in onBind and saved in onDestroy, so its lifetime follows the binding.
 */
public class RecordService extends Service {

	private static final String TAG = "== RecordService - ";

	private final IBinder mBinder = new RecordServiceBinder();

	private Radio mRadio;
	private Record mRecord;
	private volatile boolean mStopRecording;
	private volatile boolean mError;
	private RecordServiceListener serviceListener;
	private RecorderThread mRecordThread;

	/**
	 * Called by the system when the service is first created. Do not call this
	 * method directly.
	 */
	@Override
	public void onCreate() {
		Log.i(TAG, "=== onCreate() => " + this.toString());

		super.onCreate();
	}

	/**
	 * Called by the system when a client binds to the service. Prepares the
	 * record for the radio passed in the intent extras.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "=== onBind() => " + this.toString());

		// The bind intent must carry the Radio as a serializable extra under "radio".
		mRadio = (Radio) intent.getExtras().getSerializable("radio");

		try {
			Date startTime = new Date();
			String filePath = Utils.getRecordFilePath(this, mRadio, startTime);

			mRecord = new Record();
			mRecord.setRadio(mRadio);
			mRecord.setName(mRadio.getName());
			mRecord.setStartTime(startTime);
			mRecord.setFilePath(filePath);
		} catch (IOException e) {
			e.printStackTrace();
			mError = true;
			stopSelf();
		}

		return mBinder;
	}

	/**
	 * If a Service's process is killed while it is started, then it will be
	 * scheduled for a restart. And if there are no pending Intents to deliver,
	 * then the service will be called with a null intent object
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "=== onStartCommand() => " + this.toString());
		return START_STICKY;
	}

	/**
	 * Do not call this method directly. Called by the system when a previously
	 * unbound service is rebound to the system, once all clients have
	 * disconnected and a new one connects.
	 */
	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "=== onRebind() => " + this.toString());
		super.onRebind(intent);
	}

	/**
	 * Do not call this method directly. Called when all clients have
	 * disconnected from the service.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "=== onUnbind() => " + this.toString());
		return super.onUnbind(intent);
	}

	/**
	 * Called when the service is no longer used and is being destroyed. Do not
	 * call this method directly.
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "=== onDestroy() => " + this.toString());
		super.onDestroy();

		// Set first so the recorder loop stops at its next flag check.
		mStopRecording = true;

		if (mError) {
			if (mRecordThread != null) {
				mRecordThread.interrupt();
			}

			// On the error path the thread is only interrupted and the record is not saved.
			serviceListener.onRecordError(mRecord);
		} else {
			serviceListener.onRecordStopping(mRecord);

			try {
				// Waits for the recorder thread to finish writing and close the file, so the saved
				// record points to a complete file. A read blocked on a stream that sends nothing is
				// waited for 2 s at most, well within the 5 s after which Android reports the app as
				// not responding.
				this.mRecordThread.join(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			RecordHelper.instance.saveRecord(this, mRecord);

			serviceListener.onRecordStopped(mRecord);
		}

	}

	public final void setServiceListener(RecordServiceListener serviceListener) {
		this.serviceListener = serviceListener;
	}

	/**
	 * Call this after setServiceListener and after onBind has prepared mRecord. If onBind could not
	 * prepare it, the listener hears of the error instead.
	 */
	public final void startRecording() {
		if (mError) {
			this.serviceListener.onRecordError(mRecord);
			return;
		}
		this.serviceListener.onRecordStarting(mRecord);

		this.mRecordThread = new RecorderThread();
		this.mRecordThread.start();
	}

	// =========================================================//
	// RecordService Binder //
	// =========================================================//
	public class RecordServiceBinder extends Binder {
		public RecordService getService() {
			return RecordService.this;
		}
	}

	public interface RecordServiceListener {

		void onRecordStarting(Record record);

		void onRecordStopping(Record record);

		void onRecordStopped(Record record);

		void onRecordError(Record record);
	}

	// =========================================================//
	// Recorder Thread //
	// =========================================================//
	private class RecorderThread extends Thread {

		@Override
		public void run() {

			InputStream is = null;
			OutputStream os = null;

			try {
				URL url = new URL(mRadio.getStreamForRecording());

				is = url.openConnection().getInputStream();
				os = new FileOutputStream(mRecord.getFilePath());

				byte[] buffer = new byte[4096];
				int bytesRead;

				// The flags are checked before each read. A blocking read can delay a stop until
				// data arrives or the stream ends, when read returns -1.
				while (!mStopRecording && !mError
						&& (bytesRead = is.read(buffer)) > -1) {

					os.write(buffer, 0, bytesRead);
				}
			} catch (IOException e) {
				// Sets the error flag and stops the service so that onDestroy reports the error.
				mError = true;
				stopSelf();
				e.printStackTrace();
			} finally {
				// Runs on both normal and failed exits. closeQuietly skips null streams and
				// ignores close errors.
				IOUtils.closeQuietly(os);
				IOUtils.closeQuietly(is);
			}
		}
	}
}
