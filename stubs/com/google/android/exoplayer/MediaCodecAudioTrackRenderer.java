/*
 * Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer, which no registry serves: the audio of a
 * stream URI, telling its audio session once the player has one.
 */
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public MediaCodecAudioTrackRenderer(String uri) {
        super(uri);
    }

    /***
     * Called when the audio session of the stream is known.
     */
    protected void onAudioSessionId(int audioSessionId) {
    }
}
