/*
 * Stand-in for ExoPlayer r1's MediaCodecUtil, which no registry serves: the error of a decoder query.
 */
package com.google.android.exoplayer;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {
    }
}
