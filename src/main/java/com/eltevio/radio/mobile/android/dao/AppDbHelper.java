/*
 * Opens the app's SQLite database and builds its radio and record tables from the SQL held in the
 * two contract classes. Any version change, up or down, drops both tables and recreates them
 * empty.
 */
package com.eltevio.radio.mobile.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "MyRadioAndroid.db";

    /**
     * Each type fragment starts with a space so the contracts can append it straight after a
     * column name.
     */
    static final String INTEGER_TYPE = " INTEGER";
    static final String TEXT_TYPE = " TEXT";
    static final String COMMA_SEP = ",";
    static final String NOT_NULL = " NOT NULL";

    public AppDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RadioContract.SQL_CREATE_RADIO_TABLE);
        db.execSQL(RecordContract.SQL_CREATE_RECORD_TABLE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(RadioContract.SQL_DELETE_RADIO_TABLE);
        db.execSQL(RecordContract.SQL_DELETE_RECORD_TABLE);
        onCreate(db);
    }

    /**
     * Delegates to onUpgrade, so a downgrade also discards every stored row.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
