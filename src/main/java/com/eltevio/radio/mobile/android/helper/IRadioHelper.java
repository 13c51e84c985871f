/*
 * Contract for fetching countries and radios from URLs and for keeping radios in the local
 * database, including favorites and removal of all radios or only those with the given numbers.
 */
package com.eltevio.radio.mobile.android.helper;

import android.content.Context;

import com.eltevio.radio.mobile.android.model.Country;
import com.eltevio.radio.mobile.android.model.Radio;

import java.util.List;

public interface IRadioHelper {
    List<Country> loadCountriesFromUrl(String appUrl);
    List<Radio> loadRadiosFromUrl(String radioUrl);
    List<Radio> loadAllRadiosFromDb(Context context);
    void addRadiosToDb(Context context, List<Radio> radios);
    int updateRadiosInDb(Context context, List<Radio> radios);
    void addOrUpdateRadiosToDb(Context context, List<Radio> radios);
    void removeRadiosFromDb(Context context);
    void removeRadiosFromDb(Context context, List<Integer> radioNumbers);
    List<Radio> loadAllFavorites(Context context);
    void addToFavorite(Context context, Radio radio);
    void removeFromFavorite(Context context, Radio radio);
}
