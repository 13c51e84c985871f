/*
 * Calls helper and utility methods straight against the local radio web service that
 * Device.setUp() brings up: countries from a good and a missing address, the logo cache with a
 * retry after a failed load, the time and progress conversions, and the share intent for a
 * station.
 */
package com.eltevio.radio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.eltevio.radio.mobile.android.helper.RadioHelper;
import com.eltevio.radio.mobile.android.model.Radio;
import com.eltevio.radio.mobile.android.utils.BitmapsCache;
import com.eltevio.radio.mobile.android.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The public calls that no screen makes yet.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Test
    public void countriesLogosTimersAndSharingWork() throws Exception {
        Device.setUp();

        assertEquals(3, RadioHelper.instance.loadCountriesFromUrl("http://localhost:8642/countries.json").size());
        // A missing document gives an empty list, not null or an exception.
        assertTrue(RadioHelper.instance.loadCountriesFromUrl("http://localhost:8642/missing.json").isEmpty());

        String logo = "http://localhost:8642/logo_jazz.png";
        BitmapsCache.loadBitmap(logo);
        assertEquals(64, BitmapsCache.getBitmap(logo).getWidth());
        // A logo that failed to load loads once the service is back.
        String failed = "http://localhost:8642/logo_rock.png";
        Device.stopServing();
        BitmapsCache.loadBitmap(failed);
        Device.setUp();
        BitmapsCache.loadBitmap(failed);
        assertEquals(64, BitmapsCache.getBitmap(failed).getWidth());

        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s; at 125000 ms the hour part is zero and is
        // left out.
        assertEquals("01:02:05", Utils.milliSecondsToTimer(3725000));
        assertEquals("02:05", Utils.milliSecondsToTimer(125000));
        assertEquals(25, Utils.getProgressPercentage(30500, 120900));
        // 25 % of 120900 ms is 30225 ms, yet 30000 is expected: the result lands on a whole
        // second, as 120 s at 25 % is 30 s.
        assertEquals(30000, Utils.progressToTimer(25, 120900));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.shareListeningRadio(activity, new Radio(1, "Jazz Club", logo, "http://localhost:8642/stream.mp3", 1, 0));
        // The started activity is a chooser, and the share text rides on the intent inside its
        // EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am listening to Jazz Club with Radio"));
    }
}
