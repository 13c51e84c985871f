/*
 * Stateless static helpers for the app. They check connectivity, build share, feedback-mail and
 * store intents, and find the external storage folder used to name record files. They also convert
 * player times and progress values, label playback states and build ad requests. getRecordFilePath
 * depends on getMediaStorageDirPath and passes its IOException on to the caller, which
 * RecordService.onBind catches. No method keeps state between calls.
 */
package com.eltevio.radio.mobile.android.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.gms.ads.AdRequest;
import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.model.Radio;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class Utils {

	public static final String APP_URL = "https://market.android.com/details?id=%s";
	public static final String DEVELOPER_MAIL = "developer@mail.example";

	public static boolean isOnline(Context ctx) {

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no default network, which counts as
		// offline; a connecting network already counts as online.
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	public static void showConnectionErrorToast(Context ctx) {

		Toast.makeText(ctx, ctx.getString(R.string.app_connection_error), Toast.LENGTH_LONG).show();
	}

	public static Intent getShareApplicationIntent(Context ctx) {

		// Passing null selects the generic app message instead of the one naming a radio.
		return getShareApplicationIntent(ctx, null);
	}
	
	public static Intent getShareApplicationIntent(Context ctx, Radio radio) {

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// Both branches put the store link, formatted with the package name, into the text; the
		// radio branch also passes the radio name as the first format argument.
		if (radio != null) {

			String appName = ctx.getString(R.string.app_name);
			String appLink = String.format(Utils.APP_URL, ctx.getPackageName());
			String sharingMessage = ctx.getString(R.string.app_sharing_listening_radio_message, radio.getName(), appName, appLink);

			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingMessage);
		}
		else {

			String appName = ctx.getString(R.string.app_name);
			String appLink = String.format(Utils.APP_URL, ctx.getPackageName());
			String sharingMessage = ctx.getString(R.string.app_sharing_listening_message, appName, appLink);

			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingMessage);
		}
		
		return shareIntent;
	}
	
	public static void shareApplication(Context ctx) {

		shareListeningRadio(ctx, null);
	}
	
	public static void shareListeningRadio(Context ctx, Radio radio) {

		Intent shareIntent = getShareApplicationIntent(ctx, radio);
		
		// The chooser lets the user pick the target app each time, titled with the share label;
		// shareApplication reaches here with a null radio.
		ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.action_share_label)));
	}
	
	public static void openSendMailtoDeveloper(Context ctx) {

		// ACTION_SENDTO with a mailto URI offers only mail apps; the subject combines the app name
		// and version, and the body starts empty.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + DEVELOPER_MAIL));

		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_feedback_message_subject, ctx.getString(R.string.app_name), ctx.getString(R.string.app_version)));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "");

		ctx.startActivity(intent);
	}
	
	public static void openAppInStore(Context ctx) {

		// The store page is opened with ACTION_VIEW on APP_URL formatted with this package name.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(APP_URL, ctx.getPackageName())));
		
		ctx.startActivity(browserIntent);
	}
	
	/**
	 * Returns a folder named after the package under the external storage root, and throws
	 * IOException when storage is not mounted or the folder cannot be made.
	 */
	public static String getMediaStorageDirPath(Context context) throws IOException {

		// Check that the SDCard is mounted before accessing it
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			throw new IOException("Unable to access device SDCard.");
		}

		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			// exists() is checked first so an existing folder is not an error; mkdirs also creates
			// missing parents and returns false on failure.
			throw new IOException("Failed to create directory.");
		}
		return mediaStorageDir.getPath();
	}
	
	/**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     * */
    public static String milliSecondsToTimer(long milliseconds){
        
    	StringBuilder timeSB = new StringBuilder();
        // Example: 3,725,000 ms gives hours 1, minutes 2, seconds 5, so "01:02:05"; under an hour
        // the hours part is left out, so 125,000 ms gives "02:05".
        int hours = (int)( milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        
        if(hours > 0){
            timeSB.append((hours < 10)? "0":"").append(hours).append(":");
        }
        timeSB.append((minutes < 10)? "0":"").append(minutes).append(":");
        timeSB.append((seconds < 10)? "0":"").append(seconds);

        return timeSB.toString();
    }
    
    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     * */
    public static int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;
         
        // Both values are cut to whole seconds first: 30,500 of 120,900 ms gives 30/120, so 25. A
        // total under one second makes totalSeconds 0, and the double division then gives NaN
        // (returned as 0) or Infinity (returned as Integer.MAX_VALUE).
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
         
        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;
         
        // return percentage
        return percentage.intValue();
    }
     
    /**
     * Function to change progress to timer
     * @param progress
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public static int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // The total is cut to whole seconds before scaling: progress 50 of 125,500 ms gives 62.5
        // s, truncated to 62, returned as 62,000 ms.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);
         
        // return current duration in milliseconds
        return currentDuration * 1000;
    }
    
    public static long getAudioFileDuration(Context context, String filePath) {
    	
    	// Creates a player only to read the duration in milliseconds, then releases it. A file
    	// that cannot be read gives no player, and a duration of 0.
    	MediaPlayer mp = MediaPlayer.create(context, Uri.parse(filePath));
    	if (mp == null) {
    		return 0;
    	}
    	long duration = mp.getDuration();
    	mp.release();
    	
		return duration;
    }
    
    public static String getRecordFilePath(Context context, Radio radio, Date startTime) throws IOException {
    	
    	// Any IOException from the storage check passes straight to the caller, and no path is
    	// built.
    	String mediaStorageDir = Utils.getMediaStorageDirPath(context);
    	
    	// Spaces and path separators are replaced. For example, "Radio One" gives
    	// "<dir>/Radio_One-yyyyMMdd_HHmmss.mp3", using the storage pattern.
    	String fileName = radio.getName().replaceAll("[ /]", "_");
		String timeStamp = IConstants.STORAGE_DATE_FORMATTER.format(startTime);
		StringBuilder mediaStorageDirSB = new StringBuilder(mediaStorageDir);
		mediaStorageDirSB.append("/").append(fileName).append("-").append(timeStamp).append(".mp3");
		
		return mediaStorageDirSB.toString();
    }
    
    public static String getMediaPlayerStateLabel(Context context, boolean playWhenReady, int playbackState) {

		String stateLabel = "";

		// A null context, or a state none of the cases match, returns the empty label.
		if (context != null) {
			// Player playback states: idle, preparing, buffering, ready, ended
			switch (playbackState) {

			case ExoPlayer.STATE_IDLE:
				stateLabel = context.getString(R.string.media_player_state_idle);
				break;
			case ExoPlayer.STATE_PREPARING:
				stateLabel = context.getString(R.string.media_player_state_preparing);
				break;
			case ExoPlayer.STATE_BUFFERING:
				stateLabel = context.getString(R.string.media_player_state_buffering);
				break;
			case ExoPlayer.STATE_READY:
				// A ready player shows the play label when playWhenReady is set and the pause
				// label otherwise.
				stateLabel = playWhenReady ? context.getString(R.string.media_player_state_ready_play) : context.getString(R.string.media_player_state_ready_pause);
				break;
			case ExoPlayer.STATE_ENDED:
				stateLabel = context.getString(R.string.media_player_state_ended);
				break;
			}
		}

		return stateLabel;
	}
    
    public static AdRequest buildAdRequest() {
    	
    	// A default request with no extra targeting.
    	return new AdRequest.Builder().build();
    }
}
