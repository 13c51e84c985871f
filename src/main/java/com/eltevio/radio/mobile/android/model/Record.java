/*
 * Plain holder for one recording, filled through setters: its name, start and end times, mp3 file
 * path and source radio. The records screen shows the name and the time from start to end, and it
 * plays the file at mFilePath.
 */
package com.eltevio.radio.mobile.android.model;

import java.util.Date;

/**
 * A recording of a radio saved to an mp3 file.
 */
public class Record {

    private int mId;
    private String mName;
    /**
     * Both times must be set before the record is listed, because its duration is computed as end
     * minus start.
     */
    private Date mStartTime;
    private Date mEndTime;
    private String mFilePath;
    private Radio mRadio;

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Date endTime) {
        mEndTime = endTime;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public Radio getRadio() {
        return mRadio;
    }

    public void setRadio(Radio radio) {
        mRadio = radio;
    }
}
