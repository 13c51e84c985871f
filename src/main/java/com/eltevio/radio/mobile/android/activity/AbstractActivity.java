package com.eltevio.radio.mobile.android.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.utils.LogAdListener;
import com.eltevio.radio.mobile.android.utils.NavigationUtils;
import com.eltevio.radio.mobile.android.utils.Utils;

/**
 * Base class for screens that share the toolbar, navigation drawer and native ad. Subclasses give
 * only a content layout and a title.
 */
public abstract class AbstractActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "== AbstractActivity ->";

    private FrameLayout mFrameLayout;
    private NativeExpressAdView mAdView;
    private DrawerLayout mDrawerLayout;

    /***
     * @return the layout resource identifier for this activity.
     */
    protected abstract int getContentView();

    /***
     * @return the title resource identifier of this activity.
     */
    protected abstract int getContentTitle();

    /**
     * Method called when the application starts (or is recreating).
     * @param savedInstanceState Allow to restore the state of a application if <b>onSaveInstanceState(Bundle)</b> has been
     *                           called before (in case of screen rotation for example), otherwise it contains the value
     *                           null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "=== onCreate() => " + toString());
        super.onCreate(savedInstanceState);
        // R.layout.activity must contain toolbar, drawer_layout, nav_view, content_frame and
        // adView. Only the drawer and the navigation view are null-checked.
        setContentView(R.layout.activity);
        setTitle(getContentTitle());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        }
        // Makes the toolbar drawer indicator match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }

        // get frameLayout to replace content
        mFrameLayout = (FrameLayout) findViewById(R.id.content_frame);

        // replace content by given layout
        LayoutInflater inflater = getLayoutInflater();
        // Attaches the subclass layout to the frame, so subclasses can find their views right
        // after super.onCreate.
        inflater.inflate(getContentView(), mFrameLayout);

        // adView is used without a null check here and in onResume, onPause and onDestroy.
        mAdView = (NativeExpressAdView) findViewById(R.id.adView);
        mAdView.setAdListener(new LogAdListener());
        AdRequest adRequestBanner = Utils.buildAdRequest();
        mAdView.loadAd(adRequestBanner);
    }

    /***
     * Event triggered when a drawer item is selected.
     * @param item The selected item
     * @return true to display the item as the selected item
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Log.i(TAG, "=== onNavigationItemSelected() => " + toString());

        // An unknown item opens nothing, but the drawer still closes.
        switch (item.getItemId()) {
            case R.id.drawerRadio:
                NavigationUtils.openActivity(this, RadioActivity.class);
                break;

            case R.id.drawerRecords:
                NavigationUtils.openActivity(this, RecordsActivity.class);
                break;

            case R.id.drawerAlarm:
                NavigationUtils.openActivity(this, AlarmActivity.class);
                break;

            case R.id.drawerTimer:
                NavigationUtils.openActivity(this, SleepTimerActivity.class);
                break;
        }

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }

        // True marks the item as selected in the drawer.
        return true;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "=== onResume() => " + toString());
        super.onResume();
        // The ad resumes after the activity and pauses or is destroyed before it, mirroring the
        // lifecycle order.
        mAdView.resume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "=== onPause() => " + toString());
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "=== onDestroy() => " + toString());
        mAdView.destroy();
        super.onDestroy();
    }
}
