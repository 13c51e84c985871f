/*
 * Drives recording on a Robolectric device through the play screen's record button, then checks
 * what the user would see: the record state label, the file written to a folder named after the
 * package in external storage, the RecordsActivity list and RecordHelper's saved records. Each
 * test starts the app anew through Device, plays a station and clicks record. Where the copy of
 * the stream must finish, the test polls the file system. Updates queued on the main looper only
 * run when the test idles that looper through its shadow.
 */
package com.eltevio.radio.mobile.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.eltevio.radio.mobile.android.Device;
import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.helper.RecordHelper;
import com.eltevio.radio.mobile.android.service.RecordService;

import org.apache.commons.io.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * Kept besides the activity so a test can drive the screen's lifecycle, as the
     * leaving-the-screen test does with pause, stop and destroy.
     */
    private ActivityController<RadioActivity> controller;
    private RadioActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        controller = Device.startApp();
        activity = controller.get();
    }


    private String recordState() {
        // Reads the record state label from the whole window; tests compare it with the running
        // timer text and with the finished and error strings.
        return Device.text(activity.getWindow().getDecorView(), R.id.record_state);
    }

    /** Records the playing station until its stream has been copied, and returns the record file. */
    private File record() throws InterruptedException {
        activity.findViewById(R.id.recordBtn).performClick();
        // The elapsed time is counted on the wall clock and shown each second of the looper's.
        Thread.sleep(2100);
        // Idling one looper second lets the once-a-second label update run. The 2100 ms of wall
        // time, just past 2 s, makes the label read 00:02 rather than 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Recording: 00:02", recordState());
        // The tests expect this folder to hold only the one file of this record.
        File directory = new File(Environment.getExternalStorageDirectory(), activity.getPackageName());
        File stream = new File("stubs/server/stream.mp3");
        // Polls until the folder exists, holds exactly one file, and that file is as long as the
        // stub stream. Only then has the whole stream been copied; stopping earlier would leave a
        // shorter file that the byte comparison rejects.
        Device.await(() -> directory.listFiles() != null && directory.listFiles().length == 1 && directory.listFiles()[0].length() == stream.length());
        activity.findViewById(R.id.recordBtn).performClick();
        // Read after the stop click, when the folder still holds just this one file.
        return directory.listFiles()[0];
    }

    @Test
    public void aRecordOfThePlayingStationIsSavedAndListed() throws Exception {
        Device.play(activity, "Jazz Club");

        File file = record();
        assertEquals(activity.getString(R.string.media_player_state_record_finished), recordState());
        // The record must equal, byte for byte, the file the stub server streams.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/stream.mp3")), Files.readAllBytes(file.toPath()));

        // A fresh RecordsActivity loads the saved records, so its one row shows the station's
        // name.
        RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        ListView list = (ListView) records.findViewById(R.id.records);
        assertEquals(1, list.getChildCount());
        assertEquals("Jazz Club", Device.text(list.getChildAt(0), R.id.name));

        // A first click on the row starts playback in the activity's private mMediaPlayer. A
        // second click on the same row stops it and leaves the field null.
        shadowOf(list).performItemClick(0);
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(records, "mMediaPlayer")).isPlaying());
        shadowOf(list).performItemClick(0);
        assertNull(ReflectionHelpers.getField(records, "mMediaPlayer"));
    }

    @Test
    public void aStationWithASlashInItsNameIsRecorded() throws Exception {
        // Renames the station in the served list so that its name holds a slash.
        Device.refresh(activity, "Jazz Club", "AC/DC Hits");
        Device.play(activity, "AC/DC Hits");

        // The slash and the space both become underscores, so "AC/DC Hits" gives the prefix
        // AC_DC_Hits- and the slash cannot act as a folder separator.
        assertTrue(record().getName().startsWith("AC_DC_Hits-"));
    }

    @Test
    public void leavingTheScreenEndsTheRecordingAndSavesIt() throws Exception {
        Device.play(activity, "Jazz Club");
        activity.findViewById(R.id.recordBtn).performClick();
        // Idling lets the work queued by the click start RecordService before the screen goes
        // away.
        shadowOf(Looper.getMainLooper()).idle();

        // Tearing the screen down without a stop click must still end the service and keep one
        // saved record.
        controller.pause().stop().destroy();

        assertNull(Device.Services.get(RecordService.class));
        assertEquals(1, RecordHelper.instance.loadAllRecords(activity).size());
    }

    @Test
    public void aLongPressDeletesARecordAndItsFile() throws Exception {
        Device.play(activity, "Jazz Club");
        File file = record();

        ListView list = (ListView) Robolectric.buildActivity(RecordsActivity.class).setup().get().findViewById(R.id.records);
        // The file and the stored record are gone before the looper runs. The list drops its row
        // only once idling lets its update run.
        list.getChildAt(0).performLongClick();

        assertFalse(file.exists());
        assertTrue(RecordHelper.instance.loadAllRecords(activity).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void recordingWithNothingPlayingSaysSo() throws Exception {
        Device.play(activity, "Jazz Club");
        // With the station stopped there is nothing to record, so the record click only shows a
        // toast.
        activity.findViewById(R.id.stopBtn).performClick();

        activity.findViewById(R.id.recordBtn).performClick();

        assertEquals(activity.getString(R.string.media_player_state_record_no_radio_playing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStreamThatCannotBeReadGivesTheRecordError() throws Exception {
        Device.play(activity, "Jazz Club");
        // The stream server goes down after playback has started, so the recorder's read of the
        // stream fails.
        Device.stopServing();

        activity.findViewById(R.id.recordBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One second of wall time gives the failing copy time to end before the second click stops
        // the recording.
        Thread.sleep(1000);
        activity.findViewById(R.id.recordBtn).performClick();

        assertEquals(activity.getString(R.string.media_player_state_record_error), recordState());
        assertTrue(RecordHelper.instance.loadAllRecords(activity).isEmpty());
    }

    @Test
    public void withNoStorageRecordingShowsTheRecordError() throws Exception {
        Device.play(activity, "Jazz Club");
        // Unmounted storage leaves no place for the record file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        activity.findViewById(R.id.recordBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.media_player_state_record_error), recordState());
        // The error label must be shown, not left hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_state).getVisibility());
    }

    @Test
    public void aStreamThatSendsNothingDoesNotHoldTheScreenWhenTheRecordStops() throws Exception {
        // Port 0 takes any free port. The socket is bound on localhost with a backlog of one and
        // never accepts or writes, so a stream read from it gets no bytes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            // Ends the wait of a screen that would hold on, past the 5 s after which Android
            // reports it as not responding.
            new Thread(() -> {
                try {
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    // Closes it at once.
                }
                IOUtils.closeQuietly(silent);
            }).start();
            // The regex keeps group 1, which runs up to the opening quote of the Jazz Club entry's
            // streamUrl. It then replaces the URL after that quote with the silent socket's
            // address.
            Device.refresh(activity, "(Jazz Club.*?\"streamUrl\": \")[^\"]*", "$1http://localhost:" + silent.getLocalPort() + "/");
            Device.play(activity, "Jazz Club");
            activity.findViewById(R.id.recordBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // Times the stop click alone. It must return within 5 s and still report the record as
            // finished, though no data came.
            long stopping = System.currentTimeMillis();
            activity.findViewById(R.id.recordBtn).performClick();

            assertTrue(System.currentTimeMillis() - stopping < 5000);
            assertEquals(activity.getString(R.string.media_player_state_record_finished), recordState());
        }
    }
}
