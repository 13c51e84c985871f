/*
 * Stand-in for ExoPlayer r1's MediaCodecTrackRenderer, which no registry serves: the renderer of a media
 * URI, and the error of a decoder that could not start.
 */
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer {

    final String uri;

    protected MediaCodecTrackRenderer(String uri) {
        this.uri = uri;
    }

    public static class DecoderInitializationException extends Exception {

        /** The decoder that failed to start, or null when no decoder was found. */
        public final String decoderName;
        public final boolean secureDecoderRequired;
        public final String mimeType;

        public DecoderInitializationException(String mimeType, Throwable cause, boolean secureDecoderRequired,
                String decoderName) {
            super("Decoder init failed: " + decoderName + ", " + mimeType, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
