package com.eltevio.radio.mobile.android.model;

import java.io.Serializable;

/**
 * A radio station as the web service lists it and the database keeps it. Two radios are equal when
 * they have the same number, so a radio is found again in a list reloaded into new objects.
 */
public class Radio implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mId;
    private int mNumber;
    private String mName;
    private String mLogo;
    private String mStreamUrl;
    /** 0: disabled (removed from the list), 2: unavailable for now. */
    private int mState;
    private boolean mFavorite;
    private int mPosition;

    public Radio() {
    }

    public Radio(int number, String name, String logo, String streamUrl, int state, int position) {
        mNumber = number;
        mName = name;
        mLogo = logo;
        mStreamUrl = streamUrl;
        mState = state;
        mPosition = position;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        mStreamUrl = streamUrl;
    }

    /***
     * @return the URL whose bytes are copied to the record file: the stream itself.
     */
    public String getStreamForRecording() {
        return mStreamUrl;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Radio) && ((Radio) o).mNumber == mNumber;
    }

    @Override
    public int hashCode() {
        return mNumber;
    }
}
