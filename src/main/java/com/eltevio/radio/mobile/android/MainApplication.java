package com.eltevio.radio.mobile.android;

import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.eltevio.radio.mobile.android.helper.RadioHelper;
import com.eltevio.radio.mobile.android.model.Radio;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds every radio keyed by its number for the whole process. Any list handed out is rebuilt and
 * sorted by position on each call, so callers may change it freely.
 */
public class MainApplication extends Application{

    private FirebaseAnalytics mFireBaseAnalytics;

    /** List of all radios <br />
     * <b>SparseArray</b> is awesome (Yeah it is :-)) !!!*/
    private SparseArray<Radio> mAllRadios;

    /***
     * onCreate() method.
     * Initialize some library like UniversalImageLoader: in this case, we apply settings for management of image url loading.
     * Load all radios from the local database.
     */
    public void onCreate(){
        super.onCreate();

        /* === AdMob === */
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));

        /* === Firebase === */
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(this);

        /* === uil === */
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this).build();
        // UniversalImageLoader must be initialised once before any image is displayed; doing it at
        // application start covers every screen.
        ImageLoader.getInstance().init(imageLoaderConfiguration);

        /* === Database === */
        List<Radio> radios = RadioHelper.instance.loadAllRadiosFromDb(this);
        // Until this returns, mAllRadios is null and every getter below would throw. It runs here
        // so the radios exist before any activity asks for them.
        setAllRadios(radios);
    }

    /***
     * Method that sets the radio arraylist.
     * @param radios List of first radios loaded from database.
     */
    public void setAllRadios(List<Radio> radios) {
        // sorting list by position
        Collections.sort(radios, new Comparator<Radio>() {
            @Override
            public int compare(Radio lhs, Radio rhs) {
                // Integer.compareTo is used instead of subtraction, so extreme positions cannot
                // overflow. Note that this sorts the caller's list in place.
                return Integer.valueOf(lhs.getPosition()).compareTo(rhs.getPosition());
            }
        });

        // SparseArray orders entries by key (number), not by position, so the sort above is lost
        // here and the getters sort again. With duplicate numbers, put replaces the earlier entry,
        // so the radio with the higher position wins.
        mAllRadios = new SparseArray<>(radios.size());
        // Affect :-)
        for (Radio radio : radios) {
            mAllRadios.put(radio.getNumber(), radio);
        }
    }

    /***
     * Method getting radio based on a given number (number in all radios).
     * @param number ID of a radio
     * @return Radio.
     */
    public Radio getRadioByNumber(int number) {
        // Returns null when no radio has this number.
        return mAllRadios.get(number, null);
    }

    /***
     * Method to get next radio of a given radio.
     * @param radio Radio from we wants his next radio.
     * @param favorite True if we wants only radios from favorite list.
     * @return The next radio of radio.
     */
    public Radio getNextRadio(Radio radio, boolean favorite) {
        Radio nextRadio;
        List<Radio> radios;
        if (favorite) {
            radios = getFavorites();
        } else {
            radios = getAllRadios();
        }

        // An empty list, such as no favourites, gives null rather than a radio.
        if (!radios.isEmpty()) {
            // retrieve index of given radio
            // get the next if exist
            int index  = radios.indexOf(radio);
            // indexOf gives -1 for a radio not in the list, and -1 passes this test, so the first
            // radio is returned. After the last radio it wraps to the first: with size 3, index 2
            // becomes 0.
            if (index < radios.size()-1) {
                index++;
            } else {
                index = 0;
            }

            nextRadio = radios.get(index);
        } else {
            nextRadio = null;
        }

        return nextRadio;
    }

    /***
     * Method to get previous radio of a given radio.
     * @param radio Radio from we wants his previous radio.
     * @param favorite True if we wants only radios from favorite list.
     * @return The previous radio of radio.
     */
    public Radio getPreviousRadio(Radio radio, boolean favorite) {
        Radio previousRadio;
        List<Radio> radios;
        if (favorite) {
            radios = getFavorites();
        } else {
            radios = getAllRadios();
        }

        if (!radios.isEmpty()) {
            // retrieve index of given radio
            // get the previous if exist
            int index  = radios.indexOf(radio);
            // A radio that is first or not in the list (-1) wraps to the last: with size 3, index
            // 0 becomes 2.
            if (index > 0) {
                index--;
            } else {
                index = radios.size()-1;
            }

            previousRadio = radios.get(index);
        } else {
            previousRadio = null;
        }

        return previousRadio;
    }

    /***
     * Get all radios:
     *      - The method iterates the SparseArray to list all radios and add them to the result list.
     * @return The list of all radios.
     */
    public List<Radio> getAllRadios() {
        List<Radio> allRadios = new ArrayList<>();

        // valueAt walks in key order, so positions must be sorted again below.
        int cpt = mAllRadios.size();
        for (int i = 0; i < cpt; i++) {
            Radio radio = mAllRadios.valueAt(i);
            allRadios.add(radio);
        }

        // sort again the list by using the field position
        Collections.sort(allRadios, new Comparator<Radio>() {
            @Override
            public int compare(Radio radio, Radio t1) {
                return Integer.valueOf(radio.getPosition()).compareTo(t1.getPosition());
            }
        });

        return allRadios;
    }

    /***
     * Get all radios from the favorite list.
     *      - The method iterates the SparseArray to list all radios and add them to the favorite list if
     *      this one is favorite.
     * @return The list of all radios from the favorite list.
     */
    public List<Radio> getFavorites() {
        List<Radio> favoritesRadios = new ArrayList<>();

        int cpt = mAllRadios.size();
        for (int i = 0; i < cpt; i++) {
            Radio radio = mAllRadios.valueAt(i);
            // Favourite state is read at call time, so changes show up on the next call.
            if (radio.isFavorite()) {
                favoritesRadios.add(radio);
            }
        }

        // sort again the list by position field
        Collections.sort(favoritesRadios, new Comparator<Radio>() {
            @Override
            public int compare(Radio radio, Radio t1) {
                return Integer.valueOf(radio.getPosition()).compareTo(t1.getPosition());
            }
        });

        return favoritesRadios;
    }

    /***
     * Method for info about the new radio selected (like click from user).
     * @param radio The radio selected.
     */
    public void trackSelectedRadio(Radio radio) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, radio.getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, radio.getStreamUrl());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "radio");
        mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
