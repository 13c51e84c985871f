/*
 * Drives the main radio screen: it shows the station list, binds to the playback service and, on
 * demand, to the recording service, and mirrors their callbacks in the buttons, state labels and
 * visualizer. Row taps and the next and previous buttons go through setAndPlayRadio, which may
 * show an interstitial ad first and only then hands the station to the playback service; the ad's
 * close callback resumes that path. The application object holds the full station list, which the
 * adapter, the refresh task and the database save on stop all share. A station change or stop ends
 * a running recording first, and a recording only starts while something plays. Swipe-to-refresh
 * fetches a new list in the background and rebuilds the adapter from it, following the
 * favorites-only preference.
 */
package com.eltevio.radio.mobile.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.eltevio.radio.mobile.android.MainApplication;
import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.adapter.RadioRecylerAdapter;
import com.eltevio.radio.mobile.android.async.GetRadioListAsync;
import com.eltevio.radio.mobile.android.helper.PreferenceHelper;
import com.eltevio.radio.mobile.android.helper.RadioHelper;
import com.eltevio.radio.mobile.android.listener.PauseOnScrollListener;
import com.eltevio.radio.mobile.android.model.Radio;
import com.eltevio.radio.mobile.android.model.Record;
import com.eltevio.radio.mobile.android.receiver.RadioIntentReceiver;
import com.eltevio.radio.mobile.android.service.RadioService;
import com.eltevio.radio.mobile.android.service.RecordService;
import com.eltevio.radio.mobile.android.utils.IConstants;
import com.eltevio.radio.mobile.android.utils.NavigationUtils;
import com.eltevio.radio.mobile.android.utils.Utils;
import com.eltevio.radio.mobile.android.visualizer.VisualizerView;
import com.eltevio.radio.mobile.android.widget.DividerItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

/**
 * Acts as the listener for the row adapter, both services, the refresh task and the swipe layout,
 * so all of their events land in the methods below.
 */
public class RadioActivity extends AbstractActivity implements SwipeRefreshLayout.OnRefreshListener, RadioRecylerAdapter.RadioArrayAdapterListener, RecordService.RecordServiceListener, RadioService.RadioServiceListener, GetRadioListAsync.AsyncListener<List<Radio>> {
    private static final String TAG = "== RadioActivity ->";

    /**
     * Remote config key whose long value sets how many station switches separate interstitial ads;
     * it is read on each switch, so a newly activated value applies from the next switch.
     */
    private static final String NBR_PLAYED_RADIOS_INTERSTITIAL_KEY = "nbr_played_radios_interstitial";

    /**
     * Set only through setUnitTest; while true, row taps are ignored so tests can drive the list
     * without starting playback.
     */
    private boolean unitTest;

    private MainApplication mMainApplication;
    private FirebaseRemoteConfig mFireBaseRemoteConfig;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts switches made through setAndPlayRadio since this screen was created; it is never
     * reset, so the ad cadence carries on across favorites toggles and refreshes.
     */
    private int nbrPlayedRadios;

    /**
     * Station last chosen here or reported by the playback service; it is null until one is
     * picked, and the transport handlers do nothing while it is null.
     */
    private Radio mCurrentRadio;
    /**
     * Set and cleared by the connection callbacks; onDestroy unbinds only while it is true.
     */
    private boolean mRadioServiceBound;
    private ServiceConnection mRadioServiceConnection;
    /**
     * Null until onServiceConnected runs.
     */
    private RadioService mRadioService;
    /**
     * Set as soon as recording is requested, before the record service has connected, and cleared
     * by stopRecording; station changes and transport taps consult it.
     */
    private boolean mIsRecording;
    /**
     * Epoch milliseconds at which the current record started, taken from the Record in
     * onRecordStarting and read by the ticking display.
     */
    private long mRecordStartTime;
    private RecordService mRecordService;
    /**
     * Tells stopRecording whether there is a record binding to drop, so unbindService runs at most
     * once per bind.
     */
    private boolean mRecordServiceBound;
    private ServiceConnection mRecordServiceConnection;
    /**
     * Registered in onCreate for the noisy-audio broadcast and unregistered in onDestroy; the two
     * calls must stay paired.
     */
    private RadioIntentReceiver mRadioIntentReceiver;

    private VisualizerView visualizerView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView radioStateTextView;
    private TextView recordStateTextView;
    private Button playButton;
    private Button stopButton;
    private Button nextButton;
    private Button previousButton;
    private Button recordButton;
    private RadioRecylerAdapter mRadiosAdapter;

    /**
     * Created while the activity is built on the main thread, so both runnables below run there
     * and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Counts taps on the visualizer; the value modulo 4 picks the renderer, with 0 being the bar
     * graph set at startup.
     */
    private int visualizerIndex = 0;

    /**
     * Reposts itself every 1000 ms so the elapsed time keeps ticking. It runs until
     * onRecordStopping or onRecordError removes it, at the latest when the screen is destroyed. For
     * example, a start 65000 ms ago displays 65 seconds.
     */
    private Runnable mUpdateRecordingTimeTask = new Runnable() {
        public void run() {
            long millis = System.currentTimeMillis() - mRecordStartTime;
            recordStateTextView.setText(getString(R.string.media_player_state_record_starting) + Utils.milliSecondsToTimer(millis));
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Hides the record label; posted 2000 ms after a record stops or fails so the final message
     * stays readable briefly.
     */
    private Runnable mClearRecordingTimeTask = new Runnable() {
        public void run() {
            recordStateTextView.setText("");
            recordStateTextView.setVisibility(View.GONE);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_radio;
    }

    @Override
    protected int getContentTitle() {
        return R.string.app_name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initializeUIElements loads the station list into the application before the bindings are
        // requested, so the radio service connection can resolve an alarm's station number, and
        // the views exist before any service callback touches them.
        super.onCreate(savedInstanceState);

        mMainApplication = (MainApplication) getApplication();
        initializeFirebaseRemoteConfig();
        initializeFirebaseAds();
        initializeUIElements();
        initializeRadioService();
        initializeRecordService();

        // Register for audio becoming noisy (e.g. headphones unplugged)
        mRadioIntentReceiver = new RadioIntentReceiver();
        registerReceiver(mRadioIntentReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    protected void onStop() {
        // Saving on each stop, not only on destroy, writes the drag-and-drop order even if the
        // process is later killed in the background.
        super.onStop();

        // Update radios in db
        updateRadiosInDb();
    }

    /**
     * Teardown mirrors onCreate: the visualizer is released, a recording is stopped with its
     * binding, the radio binding is undone and the noisy receiver unregistered before the base
     * class finishes.
     */
    @Override
    public void onDestroy() {
        // Release VisualizerView views
        visualizerView.release();

        // A recording in progress ends with the screen, which unbinds the record service.
        if (mIsRecording) {
            stopRecording();
        }

        if (mRadioServiceBound) {
            unbindService(mRadioServiceConnection);
            mRadioServiceBound = false;
        }

        unregisterReceiver(mRadioIntentReceiver);
        super.onDestroy();
    }

    /**
     * Writes the whole in-memory list, including positions set by drag and drop, on a background
     * thread; nothing reports completion or failure back to the screen.
     */
    private void updateRadiosInDb() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                RadioHelper.instance.updateRadiosInDb(RadioActivity.this, mMainApplication.getAllRadios());

                return null;
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it opens the exit dialog, whose buttons cancel, minimize
        // or exit.
        prepareForExit();
    }

    /**
     * Defaults are set first so getLong in setAndPlayRadio has a value before any fetch completes;
     * a fetched value takes effect only once activateFetched runs in the callback.
     */
    private void initializeFirebaseRemoteConfig() {
        // Get Remote Config instance.
        mFireBaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Set default remote config values
        mFireBaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // Cache lifetime in seconds, 43200 s = 12 h; a fetch inside that window reuses cached
        // values instead of contacting the server.
        long cacheExpiration = 43200; // 12 hours
        mFireBaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On failure nothing is activated, so the defaults or previously activated values
                // stay in force.
                if (task.isSuccessful()) {
                    Log.d(TAG, "Remote Config Fetch Succeeded");
                    mFireBaseRemoteConfig.activateFetched();
                }
                else {
                    Log.d(TAG, "Remote Config Fetch failed");
                }
            }
        });
    }

    /**
     * Creates the single interstitial used by this screen and requests the first ad at once, so
     * one may be ready by the first station switch.
     */
    private void initializeFirebaseAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.app_ad_unit_id_interstitial));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(TAG, "=== onAdLoaded()");
            }

            // Closing the ad is the only continuation of a switch that showed it: setAndPlayRadio
            // returned without playing, so playback of mCurrentRadio starts here.
            @Override
            public void onAdClosed() {
                Log.i(TAG, "=== onAdClosed()");

                // Load the next interstitial.
                requestNewInterstitialAd();

                // Set and play radio
                beginSetAndPlayRadio();
            }

            // A failed load only requests again and plays nothing, because setAndPlayRadio shows
            // an ad only when isLoaded is true and otherwise plays straight away.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(TAG, "=== onAdFailedToLoad()");

                // Load the next interstitial if an error occurs.
                requestNewInterstitialAd();
            }
        });

        requestNewInterstitialAd();
    }

    /**
     * Called at startup, after each close and after each failure, so after every shown or failed
     * ad a new load is under way.
     */
    private void requestNewInterstitialAd() {
        AdRequest adRequestInterstitial = Utils.buildAdRequest();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

    /**
     * Wires every control and the station list; each transport handler ignores the tap while no
     * station is chosen.
     */
    private void initializeUIElements() {
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        visualizerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the first tap makes the index 1 and picks the circle-bar renderer; the
                // fourth makes it 4 and returns to the bar graph set below.
                visualizerIndex++;

                if ((visualizerIndex % 4) == 0) {
                    visualizerView.setBarGraphRenderers();
                } else if ((visualizerIndex % 4) == 1) {
                    visualizerView.setCircleBarRenderer();
                } else if ((visualizerIndex % 4) == 2) {
                    visualizerView.setCircleRenderer();
                } else if ((visualizerIndex % 4) == 3) {
                    visualizerView.setLineRenderer();
                }
            }
        });
        visualizerView.setBarGraphRenderers();

        radioStateTextView = (TextView) findViewById(R.id.radio_state);

        recordStateTextView = (TextView) findViewById(R.id.record_state);

        playButton = (Button) findViewById(R.id.playBtn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // Toggles pause and play on the same station; a running recording is stopped
                // first, even when the tap resumes playback.
                if (mCurrentRadio != null) {
                    // Stop recording if necessary
                    if (mIsRecording) {
                        stopRecording();
                    }

                    if (mRadioService.isPlaying()) {
                        mRadioService.pauseRadio();
                    } else {
                        mRadioService.playRadio();
                    }
                }
            }
        });

        stopButton = (Button) findViewById(R.id.stopBtn);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                if (mCurrentRadio != null) {
                    // Stop recording if necessary
                    if (mIsRecording) {
                        stopRecording();
                    }

                    // mCurrentRadio is kept, so the transport buttons stay active after a stop.
                    mRadioService.stopRadio();
                }
            }
        });

        nextButton = (Button) findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                if (mCurrentRadio != null) {
                    // Stop recording
                    if (mIsRecording) {
                        stopRecording();
                    }

                    // The favorites preference is read at each tap so stepping follows the list
                    // the user currently sees; a null result leaves playback as it is.
                    boolean displayOnlyFavorites = PreferenceHelper.getDisplayOnlyFavorites(RadioActivity.this);
                    Radio nextRadio = mMainApplication.getNextRadio(mCurrentRadio, displayOnlyFavorites);
                    if (nextRadio != null) {
                        setAndPlayRadio(nextRadio);
                    }
                }
            }
        });

        previousButton = (Button) findViewById(R.id.previousBtn);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                if (mCurrentRadio != null) {
                    // Stop recording
                    if (mIsRecording) {
                        stopRecording();
                    }

                    boolean displayOnlyFavorites = PreferenceHelper.getDisplayOnlyFavorites(RadioActivity.this);
                    // Same as next in the other direction; the recording has already been stopped
                    // even when no previous station exists.
                    Radio previousRadio = mMainApplication.getPreviousRadio(mCurrentRadio, displayOnlyFavorites);
                    if (previousRadio != null) {
                        setAndPlayRadio(previousRadio);
                    }
                }
            }
        });

        recordButton = (Button) findViewById(R.id.recordBtn);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // Toggles recording for the chosen station; startRecording still refuses when
                // nothing is playing.
                if (mCurrentRadio != null) {
                    if (mIsRecording) {
                        stopRecording();
                    } else {
                        startRecording();
                    }
                }
            }
        });

        // Initialize related to swipe layout
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.radiosListWrapper);
        // Pull-to-refresh is handled by onRefresh below.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeColors(R.color.colorPrimaryDark, R.color.dark_gray);
        mSwipeLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.dark_gray);

        // Prepare recycler view
        recyclerView = (RecyclerView) findViewById(R.id.radiosList);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Drag starts only after a long press, so plain taps and scrolls still reach the rows and
        // the list.
        final RecyclerViewDragDropManager recyclerViewDragDropManager = new RecyclerViewDragDropManager();
        recyclerViewDragDropManager.setInitiateOnMove(false);
        recyclerViewDragDropManager.setInitiateOnLongPress(true);

        final NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3);
        recyclerViewDragDropManager.setDraggingItemShadowDrawable(drawable);
        recyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {
                recyclerView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Refresh is disabled during a drag so moving an item down near the top does not
                // trigger it.
                mSwipeLayout.setEnabled(false);
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {
                // Do Nothing
            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                recyclerView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Refresh comes back only if the first fully visible position is not above 0 and
                // no drag runs: position 0 or -1 (none fully visible) enables it, position 3 keeps
                // it off.
                int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                mSwipeLayout.setEnabled(!(firstPos > 0) && !recyclerViewDragDropManager.isDragging());
                // Update Radios' position when drag/drop ends
                final List<Radio> radios = mRadiosAdapter.getData();
                // Each radio's position becomes its index in the adapter's current order, e.g. a
                // row dragged to the top gets 0 and the rows above its old place shift down by
                // one; the change lives on the Radio objects themselves.
                int size = radios.size();
                for (int i = 0; i < size; i++) {
                    Radio radio = radios.get(i);
                    radio.setPosition(i);
                }
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {
                // Do Nothing
            }
        });

        // Load all radios in main application
        final List<Radio> radios = RadioHelper.instance.loadAllRadiosFromDb(RadioActivity.this);
        mMainApplication.setAllRadios(radios);
        // Prepare List View adapter
        Boolean displayOnlyFavorites = PreferenceHelper.getDisplayOnlyFavorites(RadioActivity.this);
        // With favorites shown the adapter starts from the application's favorites, otherwise from
        // the list just loaded.
        final List<Radio> arrayRadios = (displayOnlyFavorites) ? mMainApplication.getFavorites() : radios;
        mRadiosAdapter = new RadioRecylerAdapter(this, arrayRadios, this);
        // The list shows the wrapped adapter, not mRadiosAdapter directly, so drag movement
        // reaches the rows through the manager.
        RecyclerView.Adapter wrappedAdapter = recyclerViewDragDropManager.createWrappedAdapter(mRadiosAdapter);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerViewDragDropManager.attachRecyclerView(recyclerView);

        final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Same rule as after a drag: refresh stays enabled only while the top row is fully
                // visible, so a pull mid-list scrolls instead of refreshing.
                int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                mSwipeLayout.setEnabled(!(firstPos > 0) && !recyclerViewDragDropManager.isDragging());

                super.onScrolled(recyclerView, dx, dy);
            }
        };

        // Image loading pauses while scrolling by touch but not while flinging. The inner listener
        // still receives every scroll event.
        recyclerView.addOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, onScrollListener));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    /**
     * Binding creates the service if needed; mRadioService stays null until onServiceConnected.
     */
    private void initializeRadioService() {
        //Connect to the RadioService
        mRadioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mRadioService = ((RadioService.RadioServiceBinder) service).getService();
                mRadioServiceBound = true;
                // Registering here routes the service's station and state changes back to this
                // screen.
                mRadioService.setServiceListener(RadioActivity.this);

                // Check if is start from alarm
                Boolean startFromAlarm = (getIntent().getExtras() != null)
                        && getIntent().getExtras().getBoolean("start");

                // An alarm launch carries the "start" flag and a station number; the station is
                // looked up in the list loaded during onCreate and played through
                // beginSetAndPlayRadio, which bypasses the interstitial check in setAndPlayRadio.
                if (startFromAlarm) {
                    final Serializable radioNbr = getIntent().getExtras().getSerializable("radioNumber");
                    if (radioNbr != null) {
                        // The extra must be an Integer for the cast to unbox it; any other type
                        // throws ClassCastException.
                        mCurrentRadio = mMainApplication.getRadioByNumber((int) radioNbr);
                        beginSetAndPlayRadio();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mRadioServiceBound = false;
            }
        };

        Intent intent = new Intent(this, RadioService.class);
        bindService(intent, mRadioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only builds the connection; binding happens in startRecording, and connecting is what starts
     * a record, so each bind begins one record.
     */
    private void initializeRecordService() {
        //Connect to the RecordService
        mRecordServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mRecordService = ((RecordService.RecordServiceBinder) service).getService();
                mRecordServiceBound = true;
                mRecordService.setServiceListener(RadioActivity.this);
                // The listener is set before recording starts so onRecordStarting already reaches
                // this screen.
                mRecordService.startRecording();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mRecordServiceBound = false;
            }
        };
    }

    /**
     * Links the visualizer to the player's audio session each time playback becomes ready; any
     * exception, from the session lookup or the visualizer, is printed and ignored so playback
     * continues without visuals.
     */
    private void startVisualizer() {
        try {
            visualizerView.link(mRadioService.getAudioSessionId());
            visualizerView.flash();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The switch covers the non-ready states and the if below covers READY, where playWhenReady
     * decides: ready and playing shows pause, ready but paused shows play; preparing and buffering
     * show pause too.
     */
    private void updateRadioButtons(Radio radio, boolean playWhenReady, int mediaPlayerState) {
        switch (mediaPlayerState) {
            case ExoPlayer.STATE_IDLE:
            case ExoPlayer.STATE_ENDED:
                playButton.setBackgroundResource(R.drawable.btn_play);
                break;
            case ExoPlayer.STATE_PREPARING:
            case ExoPlayer.STATE_BUFFERING:
                playButton.setBackgroundResource(R.drawable.btn_pause);
                break;
        }

        if (ExoPlayer.STATE_READY == mediaPlayerState && playWhenReady) {
            playButton.setBackgroundResource(R.drawable.btn_pause);
        } else if (ExoPlayer.STATE_READY == mediaPlayerState) {
            playButton.setBackgroundResource(R.drawable.btn_play);
        }
        // The label is the station name followed by a bracketed state text chosen from
        // playWhenReady and the state.
        radioStateTextView.setText(radio.getName() + "  [" + Utils.getMediaPlayerStateLabel(this, playWhenReady, mediaPlayerState) + "]");
    }

    private void setAndPlayRadio(Radio radio) {
        // Stored before the ad check so onAdClosed can play this station after the ad.
        mCurrentRadio = radio;

        // Show interstitial every N played radios, N read from remote config
        long nbrPlayedRadiosInterstitial = mFireBaseRemoteConfig.getLong(NBR_PLAYED_RADIOS_INTERSTITIAL_KEY);
        // The post-increment tests the count before this switch. With N = 3 the counter values 1,
        // 4, 7… match, so the ad comes on the 2nd, 5th, 8th switch; N = 1 matches every switch and
        // N = 0 none. If the ad is not loaded, playback starts at once but the switch is still
        // counted.
        if ((nbrPlayedRadiosInterstitial > 0) && ((nbrPlayedRadios++ % nbrPlayedRadiosInterstitial) == 1 % nbrPlayedRadiosInterstitial) && (mInterstitialAd.isLoaded())) {
            mInterstitialAd.show();
        } else {
            beginSetAndPlayRadio();
        }
    }

    private void beginSetAndPlayRadio() {
        // Needs a connected mRadioService and a non-null mCurrentRadio; the station is set before
        // playRadio so play applies to the new station.
        mRadioService.setRadio(mCurrentRadio);
        mRadioService.playRadio();
    }

    private void startRecording() {
        // A record is requested only while playback runs; otherwise a toast explains why nothing
        // happens.
        if (mRadioService.isPlaying()) {
            mIsRecording = true;

            final Intent intent = new Intent(this, RecordService.class);
            // The current station travels in the bind intent under the key "radio".
            intent.putExtra("radio", mCurrentRadio);

            // Bind to RecordService
            bindService(intent, mRecordServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Toast.makeText(this, getString(R.string.media_player_state_record_no_radio_playing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the flag and drops the record binding if it is up; with nothing bound, only the flag
     * changes.
     */
    private void stopRecording() {
        mIsRecording = false;
        if (mRecordServiceBound) {
            unbindService(mRecordServiceConnection);
            mRecordServiceBound = false;
        }
    }

    /**
     * Three choices: cancel dismisses, minimize moves the task to the background without touching
     * the services, and exit sends a close action to the radio service, finishes this screen and
     * opens the home screen.
     */
    private void prepareForExit() {
        // Exit confirmation dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.app_exit_confirmation_message));
        builder.setNegativeButton(getString(R.string.action_cancel_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getString(R.string.action_minimize_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(RadioActivity.this, getString(R.string.app_minimize_message), Toast.LENGTH_SHORT).show();

                dialog.dismiss();
                // Place app in background.
                moveTaskToBack(false);
            }
        });
        builder.setPositiveButton(getString(R.string.action_exit_label),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Toast.makeText(getApplicationContext(), getString(R.string.app_exit_done_message), Toast.LENGTH_SHORT).show();
                        // Exit the application
                        final Intent serviceIntent = new Intent(RadioActivity.this, RadioService.class);
                        // Delivers the "action_close" action to RadioService through startService
                        // before this screen finishes.
                        serviceIntent.setAction("action_close");
                        startService(serviceIntent);
                        finish();
                        // Go to the home page
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startMain);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    //===============================================================================================
    //
    // Menu related method(s)
    //
    //===============================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        getMenuInflater().inflate(R.menu.menu, menu);

        // Set display favorites menu item checked or not
        boolean displayOnlyFavorites = PreferenceHelper.getDisplayOnlyFavorites(this);
        // The check mark reflects the stored preference each time the menu is created.
        final MenuItem favMenuItem = menu.findItem(R.id.favorite);
        favMenuItem.setChecked(displayOnlyFavorites);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;

        // Handle menu items selection
        if (item.getItemId() == R.id.favorite) {
            List<Radio> radios;

            // Display or not favorites
            if (item.isChecked()) {
                // Toggling flips the check mark, switches the list source and stores the choice,
                // so the next launch and the next and previous buttons use it.
                item.setChecked(false);
                radios = mMainApplication.getAllRadios();

                PreferenceHelper.setDisplayOnlyFavorites(this, false);
            } else {
                item.setChecked(true);
                radios = mMainApplication.getFavorites();

                PreferenceHelper.setDisplayOnlyFavorites(this, true);
            }

            // Update radios array adapter
            mRadiosAdapter.clear();
            // The adapter is refilled item by item and notified once; the selection is reapplied
            // afterwards so it refers to the rebuilt list.
            for (Radio radio : radios) {
                mRadiosAdapter.add(radio);
            }
            mRadiosAdapter.notifyDataSetChanged();
            if (mCurrentRadio != null) {
                mRadiosAdapter.setSelection(mCurrentRadio);
            }

            toReturn = true;
        } else if (item.getItemId() == R.id.about) {
            NavigationUtils.openActivity(this, AboutActivity.class);
            toReturn = true;
        } else if (item.getItemId() == R.id.share) {
            Utils.shareApplication(this);
            toReturn = true;
        } else if (item.getItemId() == R.id.exit) {
            prepareForExit();
            toReturn = false;
        } else {
            toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    //===============================================================================================
    //
    // Interfaces RadioService.RadioServiceListener and RecordService.RecordServiceListener implementation
    //
    //===============================================================================================

    @Override
    public void onUpdateCurrentRadio(Radio radio) {
        // Keeps mCurrentRadio, the selected row and the scroll position in step with the station
        // the service reports.
        mCurrentRadio = radio;
        mRadiosAdapter.setSelection(radio);
        recyclerView.scrollToPosition(mRadiosAdapter.getSelectedPosition());
    }

    @Override
    public void onUpdateRadioState(Radio radio, boolean playWhenReady, int state) {
        updateRadioButtons(radio, playWhenReady, state);

        // Each move into ready-and-playing relinks the visualizer, e.g. after resuming from pause.
        if (ExoPlayer.STATE_READY == state && playWhenReady) {
            startVisualizer();
        }
    }

    @Override
    public void onError(Exception e) {
        // Starts from the exception's own message and replaces it with a resource string in the
        // DRM and decoder cases; the result is only logged, nothing is shown to the user.
        String errorString = e.getLocalizedMessage();
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            // DRM: below SDK 18 DRM is reported as not supported; from 18 on, the reason picks the
            // unsupported-scheme or the unknown message.
            errorString = getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                    : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                    ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
        } else if (e instanceof ExoPlaybackException
                && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            // Special case for decoder initialization failures.
            final MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
            // A null decoder name means no decoder was obtained: decoder query failed, no secure
            // decoder, or none for the MIME type; a named decoder was found but could not be
            // instantiated.
            if (decoderInitializationException.decoderName == null) {
                if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                    errorString = getString(R.string.error_querying_decoders);
                } else if (decoderInitializationException.secureDecoderRequired) {
                    errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                } else {
                    errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                }
            } else {
                errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
            }
        }

        // getLocalizedMessage may return null, and then nothing is logged.
        if (errorString != null) {
            Log.e(TAG, "=== onError: " + errorString);
        }
    }

    @Override
    public void onRecordStarting(Record record) {
        recordStateTextView.setVisibility(View.VISIBLE);
        recordButton.setPressed(true);

        // Start UI runnable that manage display of current record duration time
        mRecordStartTime = record.getStartTime().getTime();
        handler.post(mUpdateRecordingTimeTask);
    }

    @Override
    public void onRecordStopping(Record record) {
        // Removing the tick stops it from overwriting the saving text.
        recordStateTextView.setText(getString(R.string.media_player_state_record_saving));
        handler.removeCallbacks(mUpdateRecordingTimeTask);
    }

    @Override
    public void onRecordStopped(Record record) {
        // The finished text stays for 2000 ms before mClearRecordingTimeTask hides the label.
        recordButton.setPressed(false);
        recordStateTextView.setText(getString(R.string.media_player_state_record_finished));

        // Clear record text after 2 seconds
        handler.postDelayed(mClearRecordingTimeTask, 2000);
    }

    @Override
    public void onRecordError(Record record) {
        // The error can come before the record started, while the label is still hidden.
        recordStateTextView.setVisibility(View.VISIBLE);
        recordButton.setPressed(false);
        recordStateTextView.setText(getString(R.string.media_player_state_record_error));
        // Removing the tick covers an error in mid-record, when it would otherwise overwrite the
        // error text.
        handler.removeCallbacks(mUpdateRecordingTimeTask);

        // Clear record text after 2 seconds
        handler.postDelayed(mClearRecordingTimeTask, 2000);
    }

    //===============================================================================================
    //
    // Interface GetRadioListAsync.AsyncListener<List<Radio>> implementation
    //
    //===============================================================================================

    @Override
    public void onPreExecute() {
        // Display swipe layout
        mSwipeLayout.setRefreshing(true);
        // Show toast
        Toast.makeText(this, getString(R.string.app_radios_update_title), Toast.LENGTH_SHORT).show();
        // Move last radios update time back by one hour
        PreferenceHelper.setLastRadiosUpdateTime(this, PreferenceHelper.getLastRadiosUpdateTime(this) - IConstants.RADIO_UPDATE_DELAY);
    }

    @Override
    public void onPostExecute(List<Radio> radios) {
        // Offline, or when the task fails, it delivers null, and the list stays as it is.
        if (radios == null) {
            mSwipeLayout.setRefreshing(false);
            return;
        }
        // The toast reports how many stations arrived, e.g. 120.
        Toast.makeText(this, getString(R.string.app_radios_update_done_ok, radios.size()), Toast.LENGTH_SHORT).show();

        // Update radios global variable
        mMainApplication.setAllRadios(radios);

        // Set display all or favorite radios
        boolean displayOnlyFavorites = PreferenceHelper.getDisplayOnlyFavorites(RadioActivity.this);
        // setAllRadios has already run, so getFavorites is asked after the new list is in place.
        final List<Radio> arrayRadios = (displayOnlyFavorites) ? mMainApplication.getFavorites() : radios;

        // Update radios array adapter
        mRadiosAdapter.clear();
        for (Radio radio : arrayRadios) {
            mRadiosAdapter.add(radio);
        }
        mRadiosAdapter.notifyDataSetChanged();

        // Hide swipe layout
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * The task reports back through the AsyncListener methods above, starting with onPreExecute,
     * and is given the current list.
     */
    @Override
    public void onRefresh() {
        // Start new task to get radios list
        new GetRadioListAsync(this, this).execute(mMainApplication.getAllRadios());
    }

    //===============================================================================================
    //
    // Interface RadioRecylerAdapter.RadioArrayAdapterListener implementation
    //
    //===============================================================================================

    @Override
    public void onRadioClick(Radio radio) {
        // In test mode taps are swallowed entirely; otherwise a running recording ends before the
        // switch, as with the next and previous buttons.
        if (!unitTest) {
            // Stop recording
            if (mIsRecording) {
                stopRecording();
            }
            setAndPlayRadio(radio);
        }
    }

    //===============================================================================================
    //
    // Unit test only
    //
    //===============================================================================================
    public void setUnitTest(boolean unitTest) {
        // Its only effect is that onRadioClick ignores row taps while it is true.
        this.unitTest = unitTest;
    }

    public List<Radio> getRadioList() {
        // Returns the application's full station list, not the possibly filtered adapter contents.
        return mMainApplication.getAllRadios();
    }
}
