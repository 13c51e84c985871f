/*
 * Checks the start screen: with the service up it loads the station list and hands over to the
 * radio screen, and with the service down or no network it stays put and shows its failure
 * message.
 */
package com.eltevio.radio.mobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.eltevio.radio.mobile.android.Device;
import com.eltevio.radio.mobile.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void startLoadsTheListFromTheServiceAndListsItOnTheRadioScreen() throws Exception {
        RadioActivity activity = Device.startApp().get();

        assertEquals("[Jazz Club, Classic Hall, News Now, Pop Station]", Device.rows(activity).toString());
    }

    @Test
    public void anUnreachableServiceLeavesTheStartScreenWithItsMessage() throws Exception {
        // With the service stopped the load fails asynchronously, so the test waits for the
        // failure message instead of reading it at once.
        Device.stopServing();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView message = (TextView) activity.findViewById(R.id.message);
        Device.await(() -> message.getText().toString().equals(activity.getString(R.string.app_radios_update_done_ko)));

        // No activity was started, so the app never left the start screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineTheStartSaysSo() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the connectivity check report offline, so the start reports
        // a connection error.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(context.getString(R.string.app_connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.app_radios_update_done_ko), Device.text(activity.getWindow().getDecorView(), R.id.message));
        // Offline, the failure shows at once during setup, unlike the unreachable-service case,
        // and the progress indicator is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
