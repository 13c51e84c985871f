/*
 * Stand-in for ExoPlayer r1's ExoPlaybackException, which no registry serves: a playback error.
 */
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
