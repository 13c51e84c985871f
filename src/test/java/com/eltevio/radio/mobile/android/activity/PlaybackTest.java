/*
 * Plays stations from the radio screen and checks both the state line that Device.awaitState waits
 * for and the RadioService instance that Device.Services returns. Each test starts the app fresh
 * in setUp, so the four stations are listed as Jazz Club, Classic Hall, News Now and Pop Station.
 * The controls, headphone unplugging, the exit dialog, a failing stream and the visualizer
 * renderers are driven through the screen's own views and broadcasts.
 */
package com.eltevio.radio.mobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.eltevio.radio.mobile.android.Device;
import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.service.RadioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private ActivityController<RadioActivity> controller;
    private RadioActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        controller = Device.startApp();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private RadioService service() {
        // Returns the running service, or null once it has been destroyed, which the exit test
        // relies on.
        return Device.Services.get(RadioService.class);
    }

    @Test
    public void tappingAStationPlaysIt() throws Exception {
        Device.row(activity, "Classic Hall").performClick();
        Device.awaitState(activity, "Classic Hall  [playing]");

        assertTrue(service().isPlaying());
        assertTrue(Device.row(activity, "Classic Hall").isSelected());
    }

    @Test
    public void thePlayButtonPausesAndResumes() throws Exception {
        Device.play(activity, "Jazz Club");

        click(R.id.playBtn);
        Device.awaitState(activity, "Jazz Club  [paused]");
        assertFalse(service().isPlaying());

        click(R.id.playBtn);
        Device.awaitState(activity, "Jazz Club  [playing]");
    }

    @Test
    public void theStopButtonStops() throws Exception {
        Device.play(activity, "Jazz Club");

        click(R.id.stopBtn);
        Device.awaitState(activity, "Jazz Club  [idle]");
        assertFalse(service().isPlaying());
    }

    @Test
    public void nextAndPreviousWalkTheListAndWrapAround() throws Exception {
        Device.play(activity, "Pop Station");

        click(R.id.nextBtn);
        // Next from Pop Station, the last row, wraps to Jazz Club, the first; previous from Jazz
        // Club wraps back to Pop Station, and previous again steps to News Now.
        Device.awaitState(activity, "Jazz Club  [playing]");
        click(R.id.previousBtn);
        Device.awaitState(activity, "Pop Station  [playing]");
        click(R.id.previousBtn);
        Device.awaitState(activity, "News Now  [playing]");
    }

    @Test
    public void nextWalksTheFavouritesWhenOnlyTheyAreShown() throws Exception {
        Device.row(activity, "Jazz Club").findViewById(R.id.favorite).performClick();
        Device.row(activity, "News Now").findViewById(R.id.favorite).performClick();
        // With the favourites filter on, only Jazz Club and News Now are listed, so next from News
        // Now wraps to Jazz Club instead of reaching Pop Station.
        Device.menu(activity, R.id.favorite);
        Device.play(activity, "News Now");

        click(R.id.nextBtn);
        Device.awaitState(activity, "Jazz Club  [playing]");
    }

    @Test
    public void unpluggingTheHeadphonesPauses() throws Exception {
        Device.play(activity, "Jazz Club");

        // This is the broadcast the system sends when audio output is about to fall back to the
        // speaker, such as when headphones are unplugged.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Device.awaitState(activity, "Jazz Club  [paused]");
    }

    @Test
    public void exitInTheExitDialogStopsTheService() throws Exception {
        Device.play(activity, "Jazz Club");

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The exit click only marks the activity as finishing; the controller then takes it
        // through destroy before the service is checked.
        controller.pause().stop().destroy();

        assertNull(service());
    }

    @Test
    public void aStreamThatFailsIsReportedWithoutACrash() throws Exception {
        // The shadow media player throws this IOException when that URL is set as its data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:8642/stream.mp3"), new IOException("stream unreachable"));

        Device.row(activity, "Jazz Club").performClick();
        // Instead of crashing, the screen settles back to idle for the station.
        Device.awaitState(activity, "Jazz Club  [idle]");

        // The error text must appear in a log entry under the screen's tag.
        assertTrue(ShadowLog.getLogsForTag("== RadioActivity ->").stream().anyMatch(log -> log.msg.contains("stream unreachable")));
        assertFalse(service().isPlaying());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappingTheVisualizerCyclesItsFourRenderers() throws Exception {
        Device.play(activity, "Jazz Club");
        View visualizerView = activity.findViewById(R.id.visualizerView);
        // The view's own Visualizer is read by reflection so its shadow can be fed data.
        ShadowVisualizer visualizer = shadowOf((Visualizer) ReflectionHelpers.getField(visualizerView, "mVisualizer"));
        // The source supplies a sine wave around 128 with amplitude 100 and an FFT that counts 0
        // to 99 over and over, so each renderer has non-flat data to draw.
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    waveform[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
                }
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] fft) {
                for (int i = 0; i < fft.length; i++) {
                    fft[i] = (byte) (i % 100);
                }
                return Visualizer.SUCCESS;
            }
        });
        // Pushes one capture of the source's data to the view.
        visualizer.triggerDataCapture();
        draw(visualizerView);

        Set<Integer> drawings = new HashSet<>();
        int barGraph = draw(visualizerView);
        // Each pass draws and then clicks; four distinct hashes plus a fifth draw equal to the
        // first show that the click cycles through exactly four renderers and returns to the
        // first.
        for (int i = 0; i < 4; i++) {
            drawings.add(draw(visualizerView));
            visualizerView.performClick();
        }
        assertEquals(4, drawings.size());
        assertEquals(barGraph, draw(visualizerView));
    }

    /**
     * Renders the view into an ARGB_8888 bitmap and hashes its raw pixel bytes, so equal drawings
     * give equal results; under NATIVE graphics mode the canvas draws real pixels.
     */
    private static int draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        return Arrays.hashCode(pixels.array());
    }
}
