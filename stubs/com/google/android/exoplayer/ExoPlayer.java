/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry serves: only what the app
 * calls. Its player hands the sound on to the platform's android.media.MediaPlayer (see ExoPlayerImpl).
 */
package com.google.android.exoplayer;

/**
 * The player: prepared with a renderer, it plays when ready and reports r1's playback states.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    final class Factory {

        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl();
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    void prepare(MediaCodecAudioTrackRenderer renderer);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void stop();

    void release();
}
