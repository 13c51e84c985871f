/*
 * Holds the record table's name, column names, and create and drop SQL. Each record row points at
 * a radio through radio_id, which is declared as a foreign key onto the radio table's number
 * column.
 */
package com.eltevio.radio.mobile.android.dao;

import android.provider.BaseColumns;

public final class RecordContract {

    /* Inner class that defines the table contents */
    public static abstract class RecordEntry implements BaseColumns {
        /**
         * The create statement below expands to: CREATE TABLE record (_id INTEGER PRIMARY KEY,id
         * INTEGER,name TEXT NOT NULL,startTime TEXT NOT NULL,endTime TEXT NOT NULL,filePath TEXT
         * NOT NULL,radio_id TEXT NOT NULL, FOREIGN KEY(radio_id) REFERENCES radio(number) ).
         */
        public static final String TABLE_NAME = "record";
        public static final String COLUMN_NAME_ID = "id";
        /**
         * Appended last among the columns, and the comma after it separates the column list from
         * the foreign-key clause.
         */
        public static final String COLUMN_NAME_RADIO_ID = "radio_id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_START_TIME = "startTime";
        public static final String COLUMN_NAME_END_TIME = "endTime";
        public static final String COLUMN_NAME_FILE_PATH = "filePath";
    }

    // statements
    public static final String SQL_CREATE_RECORD_TABLE = new StringBuffer()
            .append("CREATE TABLE ").append(RecordEntry.TABLE_NAME)
            .append(" (").append(RecordEntry._ID).append(AppDbHelper.INTEGER_TYPE).append(" PRIMARY KEY").append(AppDbHelper.COMMA_SEP)
            .append(RecordEntry.COLUMN_NAME_ID).append(AppDbHelper.INTEGER_TYPE).append(AppDbHelper.COMMA_SEP)
            .append(RecordEntry.COLUMN_NAME_NAME).append(AppDbHelper.TEXT_TYPE).append(AppDbHelper.NOT_NULL).append(AppDbHelper.COMMA_SEP)
            .append(RecordEntry.COLUMN_NAME_START_TIME).append(AppDbHelper.TEXT_TYPE).append(AppDbHelper.NOT_NULL).append(AppDbHelper.COMMA_SEP)
            .append(RecordEntry.COLUMN_NAME_END_TIME).append(AppDbHelper.TEXT_TYPE).append(AppDbHelper.NOT_NULL).append(AppDbHelper.COMMA_SEP)
            .append(RecordEntry.COLUMN_NAME_FILE_PATH).append(AppDbHelper.TEXT_TYPE).append(AppDbHelper.NOT_NULL).append(AppDbHelper.COMMA_SEP)
            .append(RecordEntry.COLUMN_NAME_RADIO_ID).append(AppDbHelper.TEXT_TYPE).append(AppDbHelper.NOT_NULL).append(AppDbHelper.COMMA_SEP)
            .append(" FOREIGN KEY(").append(RecordEntry.COLUMN_NAME_RADIO_ID)
            .append(") REFERENCES ").append(RadioContract.RadioEntry.TABLE_NAME)
            .append("(").append(RadioContract.RadioEntry.COLUMN_NUMBER).append(")")
            .append(" )").toString();
    /**
     * Run by AppDbHelper on every version change; IF EXISTS keeps it from failing when the table
     * is absent.
     */
    public static final String SQL_DELETE_RECORD_TABLE = "DROP TABLE IF EXISTS " + RecordContract.RecordEntry.TABLE_NAME;
}
