package com.eltevio.radio.mobile.android.model;

/**
 * A country as the web service lists it.
 */
public class Country {

    private final int mId;
    private final String mName;

    public Country(int id, String name) {
        mId = id;
        mName = name;
    }
}
