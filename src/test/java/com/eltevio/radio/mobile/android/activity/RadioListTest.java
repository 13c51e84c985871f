/*
 * Works the station list on the radio screen: drag reordering, favourites, pull to refresh, the
 * name filter, unavailable rows, the drawer, the overflow menu with its About screen, and the back
 * dialog. Each test starts the app afresh with Jazz Club, Classic Hall, News Now and Pop Station
 * in that order. Several tests destroy the screen and start the app again to show that order,
 * favourites and the favourites filter are kept across a restart.
 */
package com.eltevio.radio.mobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.eltevio.radio.mobile.android.Device;
import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.adapter.RadioRecylerAdapter;
import com.eltevio.radio.mobile.android.helper.RadioHelper;
import com.eltevio.radio.mobile.android.model.Radio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RadioListTest {

    private ActivityController<RadioActivity> controller;
    private RadioActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        controller = Device.startApp();
        activity = controller.get();
    }

    /** Long-presses the row and drags it down by the given number of rows. */
    private void drag(String name, int rows) {
        View list = activity.findViewById(R.id.radiosList);
        View row = Device.row(activity, name);
        // Touches the row's centre; the row's top is relative to the list, which is where the
        // events are dispatched.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Frames come only as the clock moves, so the drag's per-frame work cannot run on forever.
        ShadowChoreographer.setPaused(true);
        // All events share this down time, which ties them together as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout starts the drag before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The target is the centre of the row that many rows below, plus a quarter row to pass its
        // midpoint; with 100-pixel rows, a start at y 50 and two rows, that is 275.
        float to = y + rows * row.getHeight() + row.getHeight() / 4f;
        for (int step = 1; step <= 10; step++) {
            // Ten even steps, each followed by 20 ms, move the row gradually; in the example the
            // finger moves 22.5 pixels per step.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (to - y) * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        ShadowChoreographer.setPaused(false);
        // With frames allowed again, a second of idling lets any pending frame and drop work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aDraggedRowKeepsItsPlaceAfterARestart() throws Exception {
        drag("Jazz Club", 2);
        // Moved down two places, Jazz Club now sits third.
        assertEquals("[Classic Hall, News Now, Jazz Club, Pop Station]", Device.rows(activity).toString());

        // The new position may not yet be in the database when destroy returns, so the test polls
        // for it before restarting.
        controller.pause().stop().destroy();
        // Jazz Club, number 1, comes first in the database's order.
        Device.await(() -> RadioHelper.instance.loadAllRadiosFromDb(activity).get(0).getPosition() == 2);
        assertEquals("[Classic Hall, News Now, Jazz Club, Pop Station]", Device.rows(Device.startApp().get()).toString());
    }

    private String favourites() {
        // Reads favourites from the database rather than the views, as names in list form such as
        // [Classic Hall].
        return RadioHelper.instance.loadAllFavorites(activity).stream().map(Radio::getName).collect(Collectors.toList()).toString();
    }

    @Test
    public void theStarAddsAndRemovesAFavourite() {
        View star = Device.row(activity, "Classic Hall").findViewById(R.id.favorite);

        star.performClick();
        assertEquals("[Classic Hall]", favourites());
        star.performClick();
        assertEquals("[]", favourites());
    }

    @Test
    public void theFavouriteMenuItemShowsOnlyFavouritesAndIsRemembered() throws Exception {
        Device.row(activity, "Pop Station").findViewById(R.id.favorite).performClick();

        Device.menu(activity, R.id.favorite);
        assertEquals("[Pop Station]", Device.rows(activity).toString());

        controller.pause().stop().destroy();
        RadioActivity restarted = Device.startApp().get();
        // The restarted screen still shows only favourites, so the filter was remembered; choosing
        // the item again lists every station.
        assertEquals("[Pop Station]", Device.rows(restarted).toString());
        Device.menu(restarted, R.id.favorite);
        assertEquals("[Jazz Club, Classic Hall, News Now, Pop Station]", Device.rows(restarted).toString());
    }

    @Test
    public void pullToRefreshKeepsPositionsAndFavouritesAndDropsStationsTurnedOff() throws Exception {
        drag("Jazz Club", 2);
        Device.row(activity, "Jazz Club").findViewById(R.id.favorite).performClick();

        // The pattern has one group, so under Java's replacement rules $10 is that group followed
        // by a literal 0: Classic Hall's state 1 becomes 0 for this refresh.
        Device.refresh(activity, "(Classic Hall.*\"state\": )1", "$10");

        // Classic Hall is dropped, while Jazz Club keeps its dragged place after News Now and
        // stays a favourite.
        assertEquals("[News Now, Jazz Club, Pop Station]", Device.rows(activity).toString());
        assertEquals("[Jazz Club]", favourites());
    }

    @Test
    public void offlineAPullToRefreshKeepsTheList() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // With no network the refresh ends at once, so the spinner is already off and no wait is
        // needed.
        activity.onRefresh();

        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.radiosListWrapper)).isRefreshing());
        assertEquals("[Jazz Club, Classic Hall, News Now, Pop Station]", Device.rows(activity).toString());
    }

    @Test
    public void withTheServiceDownAPullToRefreshKeepsTheList() throws Exception {
        Device.stopServing();

        activity.onRefresh();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.radiosListWrapper);
        // With the service down the refresh fails asynchronously; the spinner going off marks its
        // end.
        Device.await(() -> !swipe.isRefreshing());

        assertEquals("[Jazz Club, Classic Hall, News Now, Pop Station]", Device.rows(activity).toString());
    }

    @Test
    public void theNameFilterSearchesTheListAsItWasLastLoaded() throws Exception {
        Device.row(activity, "Pop Station").findViewById(R.id.favorite).performClick();
        Device.menu(activity, R.id.favorite);

        RadioRecylerAdapter adapter = ReflectionHelpers.getField(activity, "mRadiosAdapter");
        boolean[] filtered = {false};
        // An empty query matches every name; the listener flags when filtering is done, and the
        // idle then lets the result reach the list.
        adapter.getFilter().filter("", count -> filtered[0] = true);
        Device.await(() -> filtered[0]);
        shadowOf(Looper.getMainLooper()).idle();

        // Even an empty query yields only the favourite, so the filter works on the list as last
        // shown, not on all stations.
        assertEquals("[Pop Station]", Device.rows(activity).toString());
    }

    @Test
    public void anUnavailableStationShowsAnErrorButtonThatExplains() {
        View error = Device.row(activity, "News Now").findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Only the unavailable station's row shows the error button; an available row hides it
        // with GONE.
        assertEquals(View.GONE, Device.row(activity, "Jazz Club").findViewById(R.id.error).getVisibility());

        error.performClick();
        assertEquals(activity.getString(R.string.app_radio_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDrawerOpensEachScreen() {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.drawerRadio, R.id.drawerRecords, R.id.drawerAlarm, R.id.drawerTimer};
        Class<?>[] screens = {RadioActivity.class, RecordsActivity.class, AlarmActivity.class, SleepTimerActivity.class};

        // Items and screens are paired by index; the radio item starts the radio screen again.
        for (int i = 0; i < items.length; i++) {
            drawer.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theMenuSharesTheAppAndOpensAboutWhichMailsRatesAndShares() {
        Device.menu(activity, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text ends with the store link built from this package's name; the text also
        // serves as the assertion message.
        assertTrue(shared, shared.endsWith("https://market.android.com/details?id=" + activity.getPackageName()));

        Device.menu(activity, R.id.about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Contact opens a mailto intent, and rating opens the same store link as the share text.
        about.findViewById(R.id.appContact).performClick();
        assertEquals("mailto:developer@mail.example", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.appRating).performClick();
        assertEquals("https://market.android.com/details?id=" + activity.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
        MenuItem share = ((Toolbar) about.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share);
        assertTrue(MenuItemCompat.getActionProvider(share) instanceof ShareActionProvider);
        // The provider hands its intent to the package-private model of its share history.
        Object model = ReflectionHelpers.callStaticMethod(ShareActionProvider.class.getClassLoader(), "android.support.v7.widget.ActivityChooserModel", "get",
                ReflectionHelpers.ClassParameter.from(Context.class, about),
                ReflectionHelpers.ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        // The About screen's share button must hand out the same text as the radio screen's share.
        assertEquals(shared, ((Intent) ReflectionHelpers.callInstanceMethod(model, "getIntent")).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksBeforeLeavingAndCanMinimise() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_minimize_message), ShadowToast.getTextOfLatestToast());
        // The neutral button shows the minimise message but leaves the activity running.
        assertFalse(activity.isFinishing());
    }
}
