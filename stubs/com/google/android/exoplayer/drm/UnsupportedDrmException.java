/*
 * Stand-in for ExoPlayer r1's UnsupportedDrmException, which no registry serves: protected content that
 * this device cannot play.
 */
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {

    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
