/*
 * Contract for saving, listing and deleting records in local storage, plus purging record files
 * through a Context.
 */
package com.eltevio.radio.mobile.android.helper;

import android.content.Context;

import com.eltevio.radio.mobile.android.model.Record;

import java.util.List;

public interface IRecordsHelper {
    void saveRecord(Context context, Record record);
    List<Record> loadAllRecords(Context context);
    void purgeFiles(Context context);
    boolean deleteRecord(Context context, Record record);
}
