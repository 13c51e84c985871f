/*
 * Stand-in for ExoPlayer r1's player, which no registry serves: it hands the sound on to the platform's
 * android.media.MediaPlayer, maps its states to r1's and reports its errors as ExoPlaybackException.
 */
package com.google.android.exoplayer;

import android.media.MediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaCodecAudioTrackRenderer renderer;
    private MediaPlayer mediaPlayer;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaCodecAudioTrackRenderer renderer) {
        releaseMediaPlayer();
        this.renderer = renderer;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(renderer.uri);
            setPlaybackState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(e));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        renderer.onAudioSessionId(mp.getAudioSessionId());
        if (playWhenReady) {
            mp.start();
        }
        setPlaybackState(STATE_READY);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setPlaybackState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setPlaybackState(STATE_READY);
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlaybackState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(new ExoPlaybackException("MediaPlayer error " + what + " (" + extra + ")"));
        return true;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (playbackState == STATE_READY) {
                if (playWhenReady) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            }
            notifyStateChanged();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void stop() {
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        listeners.clear();
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
        setPlaybackState(STATE_IDLE);
    }

    private void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
        // Listeners hear each state change at once, on the calling thread, so a prepare that fails
        // reports its error before prepare returns. ExoPlayer r1 instead delivers state changes
        // and errors later, from its playback thread through a Handler.
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
