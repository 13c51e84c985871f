/*
 * Draws Visualizer captures of one audio session in one of four styles chosen through the public
 * setters. link() creates the Visualizer, and its listener copies each waveform or FFT capture
 * into mWaveform or mFft, then calls invalidate(). onDraw draws the spectrum for the two bar
 * styles and the waveform for the others. It falls back to a circular waveform while no FFT has
 * arrived. link() calls release() first, so a new session replaces the old Visualizer.
 */
package com.eltevio.radio.mobile.android.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the sound of an audio session as android.media.audiofx.Visualizer captures it: its spectrum
 * as a bar graph or as bars around a circle, or its waveform as a circle or a line.
 */
public class VisualizerView extends View {

    private static final int BAR_GRAPH = 0;
    private static final int CIRCLE_BAR = 1;
    private static final int CIRCLE = 2;
    private static final int LINE = 3;
    /**
     * Number of spectrum bars, spread evenly over the FFT bins.
     */
    private static final int BARS = 32;
    /**
     * Bytes per capture: 512 waveform samples, or a 512-byte FFT.
     */
    private static final int CAPTURE_SIZE = 512;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Translucent white filling the whole canvas, so it needs no anti-aliasing.
     */
    private final Paint mFlashPaint = new Paint();
    private Visualizer mVisualizer;
    private byte[] mWaveform;
    private byte[] mFft;
    /**
     * Read only by onDraw; changing it redraws with the data already captured.
     */
    private int mRenderer = BAR_GRAPH;
    /**
     * Set by flash() and cleared by the next onDraw, so the overlay lasts one frame.
     */
    private boolean mFlash;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        mPaint.setStrokeWidth(4f);
        mFlashPaint.setColor(Color.argb(0x88, 0xFF, 0xFF, 0xFF));
    }

    /***
     * Captures the waveform and spectrum of the given audio session and redraws with each capture.
     */
    public void link(int audioSessionId) {
        // Frees any Visualizer from an earlier link(), so only one captures at a time.
        release();
        mVisualizer = new Visualizer(audioSessionId);
        mVisualizer.setCaptureSize(CAPTURE_SIZE);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                // Keeps a copy owned by the view; invalidate() schedules the onDraw that reads it.
                mWaveform = waveform.clone();
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                mFft = fft.clone();
                invalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);
        // Capturing begins only once the Visualizer is enabled.
        mVisualizer.setEnabled(true);
    }

    /***
     * Lights the whole view up for one frame.
     */
    public void flash() {
        mFlash = true;
        invalidate();
    }

    public void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    public void setBarGraphRenderers() {
        setRenderer(BAR_GRAPH);
    }

    public void setCircleBarRenderer() {
        setRenderer(CIRCLE_BAR);
    }

    public void setCircleRenderer() {
        setRenderer(CIRCLE);
    }

    public void setLineRenderer() {
        setRenderer(LINE);
    }

    private void setRenderer(int renderer) {
        mRenderer = renderer;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // A quarter of the shorter side: a 400×800 view gives 100. Circles therefore reach at most
        // 200 from the centre.
        float radius = Math.min(width, height) / 4;

        if ((mRenderer == BAR_GRAPH || mRenderer == CIRCLE_BAR) && mFft != null) {
            for (int i = 0; i < BARS; i++) {
                // Spectrum pairs (real, imaginary) follow the first two bytes.
                int k = 1 + i * (mFft.length / 2 - 1) / BARS;
                // Each part is a signed byte, so hypot reaches about 181. Dividing by 128 and
                // capping at 1 keeps every bar inside the view.
                float magnitude = Math.min(1f, (float) Math.hypot(mFft[2 * k], mFft[2 * k + 1]) / 128f);
                if (mRenderer == BAR_GRAPH) {
                    float left = width * i / BARS;
                    // Each bar is width/BARS wide minus a 2-pixel gap, and it rises from the
                    // bottom edge by magnitude times height.
                    canvas.drawRect(left, height * (1 - magnitude), left + width / BARS - 2, height, mPaint);
                } else {
                    double angle = 2 * Math.PI * i / BARS;
                    float cos = (float) Math.cos(angle);
                    float sin = (float) Math.sin(angle);
                    // Each ray starts on the circle of the given radius and reaches up to twice
                    // that radius at full magnitude.
                    float length = radius + magnitude * radius;
                    canvas.drawLine(width / 2 + cos * radius, height / 2 + sin * radius,
                            width / 2 + cos * length, height / 2 + sin * length, mPaint);
                }
            }
        } else if (mWaveform != null) {
            int n = mWaveform.length;
            // Four floats per segment (x0, y0, x1, y1), one segment per sample, in the layout
            // drawLines expects.
            float[] points = new float[n * 4];
            for (int i = 0; i < n; i++) {
                // Unsigned 8-bit samples: 128 is silence.
                float a = ((mWaveform[i] & 0xFF) - 128) / 128f;
                // At the last sample, the next index wraps to the first. This closes the circle,
                // and for LINE the final segment ends at the right edge at the first sample's
                // height.
                float b = ((mWaveform[(i + 1) % n] & 0xFF) - 128) / 128f;
                if (mRenderer == LINE) {
                    points[i * 4] = width * i / n;
                    // Silence (a = 0) sits at mid-height; a = -1 reaches the top edge and values
                    // near 1 reach the bottom.
                    points[i * 4 + 1] = height / 2 * (1 + a);
                    points[i * 4 + 2] = width * (i + 1) / n;
                    points[i * 4 + 3] = height / 2 * (1 + b);
                } else {
                    double angle = 2 * Math.PI * i / n;
                    double nextAngle = 2 * Math.PI * (i + 1) / n;
                    // Sample i sits at angle 2πi/n, on a radius that swings between 0 and twice
                    // the base radius with the sample's value.
                    points[i * 4] = width / 2 + (float) Math.cos(angle) * radius * (1 + a);
                    points[i * 4 + 1] = height / 2 + (float) Math.sin(angle) * radius * (1 + a);
                    points[i * 4 + 2] = width / 2 + (float) Math.cos(nextAngle) * radius * (1 + b);
                    points[i * 4 + 3] = height / 2 + (float) Math.sin(nextAngle) * radius * (1 + b);
                }
            }
            canvas.drawLines(points, mPaint);
        }

        // The flag is cleared before drawing, and invalidate() asks for one more frame, which is
        // drawn without the overlay.
        if (mFlash) {
            mFlash = false;
            canvas.drawPaint(mFlashPaint);
            invalidate();
        }
    }
}
