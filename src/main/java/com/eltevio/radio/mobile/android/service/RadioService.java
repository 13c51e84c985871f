package com.eltevio.radio.mobile.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.eltevio.radio.mobile.android.MainApplication;
import com.eltevio.radio.mobile.android.model.Radio;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;

/**
 * Bound and started service that plays the current radio's stream. Each player state change and
 * error goes to the listener; a start intent with the action "action_close" stops playback and the
 * service, and "action_pause" pauses it.
 */
public class RadioService extends Service implements ExoPlayer.Listener {

	private static final String TAG = "== RadioService ->";

	public static final String ACTION_CLOSE = "action_close";
	public static final String ACTION_PAUSE = "action_pause";

	private final IBinder mBinder = new RadioServiceBinder();

	private RadioServiceListener mServiceListener;
	/** The radio chosen last. */
	private Radio mRadio;
	/** The radio the player was prepared with. */
	private Radio mPlayerRadio;
	private ExoPlayer mPlayer;
	private int mAudioSessionId;

	@Override
	public void onCreate() {
		Log.i(TAG, "=== onCreate() => " + toString());
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "=== onBind() => " + toString());
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "=== onStartCommand() => " + toString());
		String action = (intent != null) ? intent.getAction() : null;
		if (ACTION_CLOSE.equals(action)) {
			stopRadio();
			stopSelf();
		} else if (ACTION_PAUSE.equals(action)) {
			pauseRadio();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "=== onDestroy() => " + toString());
		releasePlayer();
		super.onDestroy();
	}

	public void setServiceListener(RadioServiceListener serviceListener) {
		mServiceListener = serviceListener;
	}

	/***
	 * Makes the radio current; playRadio() then plays it.
	 */
	public void setRadio(Radio radio) {
		mRadio = radio;
		if (mServiceListener != null) {
			mServiceListener.onUpdateCurrentRadio(radio);
		}
		((MainApplication) getApplication()).trackSelectedRadio(radio);
	}

	/***
	 * Plays the current radio: resumes it when the player holds it, else prepares its stream.
	 */
	public void playRadio() {
		// Started as well as bound, so that playback goes on once the screen has gone.
		startService(new Intent(this, RadioService.class));
		if (isPrepared() && mRadio.equals(mPlayerRadio)) {
			mPlayer.setPlayWhenReady(true);
		} else {
			releasePlayer();
			mPlayerRadio = mRadio;
			mPlayer = ExoPlayer.Factory.newInstance(1);
			mPlayer.addListener(this);
			mPlayer.setPlayWhenReady(true);
			mPlayer.prepare(new MediaCodecAudioTrackRenderer(mRadio.getStreamUrl()) {
				@Override
				protected void onAudioSessionId(int audioSessionId) {
					mAudioSessionId = audioSessionId;
				}
			});
		}
	}

	public void pauseRadio() {
		if (mPlayer != null) {
			mPlayer.setPlayWhenReady(false);
		}
	}

	public void stopRadio() {
		if (mPlayer != null) {
			mPlayer.stop();
			releasePlayer();
		}
	}

	/***
	 * @return true while the player is to play the radio: preparing, buffering or playing it.
	 */
	public boolean isPlaying() {
		return isPrepared() && mPlayer.getPlayWhenReady();
	}

	public int getAudioSessionId() {
		return mAudioSessionId;
	}

	/***
	 * @return true while the player holds a stream: preparing, buffering or ready.
	 */
	private boolean isPrepared() {
		return mPlayer != null && mPlayer.getPlaybackState() != ExoPlayer.STATE_IDLE
				&& mPlayer.getPlaybackState() != ExoPlayer.STATE_ENDED;
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	// =========================================================//
	// ExoPlayer.Listener //
	// =========================================================//
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		if (mServiceListener != null) {
			mServiceListener.onUpdateRadioState(mPlayerRadio, playWhenReady, playbackState);
		}
	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
		Log.e(TAG, "=== onPlayerError() => " + error);
		if (mServiceListener != null) {
			mServiceListener.onError(error);
		}
	}

	// =========================================================//
	// RadioService Binder //
	// =========================================================//
	public class RadioServiceBinder extends Binder {
		public RadioService getService() {
			return RadioService.this;
		}
	}

	public interface RadioServiceListener {

		void onUpdateCurrentRadio(Radio radio);

		void onUpdateRadioState(Radio radio, boolean playWhenReady, int state);

		void onError(Exception e);
	}
}
