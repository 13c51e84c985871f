/*
 * Lists the saved recordings in a ListView, using an ArrayAdapter built from RecordHelper's
 * records, and plays them with one MediaPlayer at a time. The click handler, the long-click
 * handler and onDestroy share mMediaPlayer and mPlayingRecord. The click handler calls
 * stopPlaying() before any play(), so at most one player exists. stopPlaying() always clears
 * mPlayingRecord, which keeps the two fields in step.
 */
package com.eltevio.radio.mobile.android.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.helper.RecordHelper;
import com.eltevio.radio.mobile.android.model.Record;
import com.eltevio.radio.mobile.android.utils.IConstants;
import com.eltevio.radio.mobile.android.utils.Utils;

/**
 * The saved recordings: a tap plays one (a second tap stops it) and a long press deletes one, row
 * and file. Mp3 files that no record holds are purged when the screen opens.
 */
public class RecordsActivity extends AbstractActivity {

    private static final String TAG = "== RecordsActivity ->";

    private ArrayAdapter<Record> mRecordsAdapter;
    /**
     * Non-null only from play() until the next stopPlaying(), which releases it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * The record that mMediaPlayer is playing, compared by reference in both click handlers. It is
     * null when nothing plays, including after play() fails.
     */
    private Record mPlayingRecord;

    @Override
    protected int getContentView() {
        return R.layout.activity_records;
    }

    @Override
    protected int getContentTitle() {
        return R.string.app_menu_records_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecordHelper.instance.purgeFiles(this);

        mRecordsAdapter = new ArrayAdapter<Record>(this, R.layout.a_record_list_item, R.id.name,
                RecordHelper.instance.loadAllRecords(this)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView reuses convertView or inflates a_record_list_item and puts the
                // item's toString in R.id.name. The lines below then overwrite that text.
                View view = super.getView(position, convertView, parent);
                Record record = getItem(position);
                ((TextView) view.findViewById(R.id.name)).setText(record.getName());
                ((TextView) view.findViewById(R.id.time)).setText(IConstants.DISPLAY_DATE_FORMATTER.format(record.getStartTime())
                        + "  " + Utils.milliSecondsToTimer(record.getEndTime().getTime() - record.getStartTime().getTime()));
                return view;
            }
        };

        ListView listView = (ListView) findViewById(R.id.records);
        listView.setAdapter(mRecordsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Record record = mRecordsAdapter.getItem(position);
                // Read before stopPlaying(), which clears mPlayingRecord. Tapping the playing row
                // only stops it; tapping another row stops the current one and plays the new one.
                boolean wasPlaying = record == mPlayingRecord;
                stopPlaying();
                if (!wasPlaying) {
                    play(record);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Record record = mRecordsAdapter.getItem(position);
                // Only deleting the playing record stops the player; deleting any other record
                // leaves playback on.
                if (record == mPlayingRecord) {
                    stopPlaying();
                }
                // The row leaves the list only when the helper reports success, so a failed delete
                // keeps the row.
                if (RecordHelper.instance.deleteRecord(RecordsActivity.this, record)) {
                    mRecordsAdapter.remove(record);
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the player so that playback does not outlive the screen.
        stopPlaying();
        super.onDestroy();
    }

    private void play(Record record) {
        mMediaPlayer = new MediaPlayer();
        try {
            // A missing or unreadable file throws here or in prepare(). The catch then releases
            // this new player and leaves nothing marked as playing.
            mMediaPlayer.setDataSource(record.getFilePath());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // Set only after start() returns, so a failure leaves mPlayingRecord null.
            mPlayingRecord = record;
        } catch (Exception e) {
            Log.e(TAG, "=== play() => " + e);
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPlayingRecord = null;
    }
}
