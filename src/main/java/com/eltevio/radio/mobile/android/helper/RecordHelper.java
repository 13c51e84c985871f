/*
 * Stores audio recordings in the "record" table and keeps the media storage directory in step with
 * it. saveRecord derives the end time from the audio file's length before inserting;
 * loadAllRecords joins each record to its radio by radio number; deleteRecord removes the row and
 * then the file; purgeFiles deletes ".mp3" files that no loaded record points to. Start and end
 * times are stored as strings through the shared storage formatter, so saving and loading depend
 * on the same format.
 */
package com.eltevio.radio.mobile.android.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltevio.radio.mobile.android.dao.AppDbHelper;
import com.eltevio.radio.mobile.android.model.Radio;
import com.eltevio.radio.mobile.android.model.Record;
import com.eltevio.radio.mobile.android.utils.IConstants;
import com.eltevio.radio.mobile.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class RecordHelper implements IRecordsHelper {
	public static final IRecordsHelper instance = new RecordHelper();

	private RecordHelper() {
	}

	@Override
	public void saveRecord(Context context, Record record) {
		long duration = Utils.getAudioFileDuration(context, record.getFilePath());
		// The duration is added to a millisecond timestamp, e.g. a start of t and a duration of
		// 90000 give an end 90 seconds later.
		record.setEndTime(new Date(record.getStartTime().getTime() + duration));

		AppDbHelper appDbHelper = new AppDbHelper(context);
		SQLiteDatabase db = appDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", record.getName());
		values.put("startTime", IConstants.STORAGE_DATE_FORMATTER.format(record.getStartTime()));
		values.put("endTime", IConstants.STORAGE_DATE_FORMATTER.format(record.getEndTime()));
		values.put("filePath", record.getFilePath());
		// The column holds the radio number, not its _id; the join in loadAllRecords matches on
		// number.
		values.put("radio_id", record.getRadio().getNumber());

		db.insert("record", null, values);
		appDbHelper.close();
	}

	@Override
	public List<Record> loadAllRecords(Context context) {
		List<Record> records = Collections.emptyList();

		AppDbHelper appDbHelper = new AppDbHelper(context);
		SQLiteDatabase db = appDbHelper.getReadableDatabase();

		String selectQuery = "SELECT "; //$NON-NLS-1$
		selectQuery += "record._id, "; //$NON-NLS-1$
		selectQuery += "record.name, "; //$NON-NLS-1$
		selectQuery += "record.startTime, "; //$NON-NLS-1$
		selectQuery += "record.endTime, "; //$NON-NLS-1$
		selectQuery += "record.filePath, "; //$NON-NLS-1$
		selectQuery += "radio._id, "; //$NON-NLS-1$
		selectQuery += "radio.number, "; //$NON-NLS-1$
		selectQuery += "radio.name, "; //$NON-NLS-1$
		selectQuery += "radio.logo, "; //$NON-NLS-1$
		selectQuery += "record.radio_id "; //$NON-NLS-1$
		selectQuery += "FROM "; //$NON-NLS-1$
		// Implicit inner join: a record whose radio number has no radio row is left out. Only id,
		// number, name and logo of the radio are filled, and the selected radio_id column is not
		// read.
		selectQuery += "record , radio "; //$NON-NLS-1$
		selectQuery += "WHERE record.radio_id"; //$NON-NLS-1$
		selectQuery += "=radio.number"; //$NON-NLS-1$

		Cursor cursor = db.rawQuery(selectQuery, new String[0]);
		if (cursor.moveToFirst()) {
			records = new ArrayList<>();
			// A parse failure ends the loop; records read before it are kept and the rest are
			// dropped.
			try {
				while (!cursor.isAfterLast()) {
					Record record = new Record();
					record.setId(cursor.getInt(0));
					record.setName(cursor.getString(1));
					record.setStartTime(IConstants.STORAGE_DATE_FORMATTER.parse(cursor.getString(2)));
					record.setEndTime(IConstants.STORAGE_DATE_FORMATTER.parse(cursor.getString(3)));
					record.setFilePath(cursor.getString(4));

					Radio radio = new Radio();
					radio.setId(cursor.getInt(5));
					radio.setNumber(cursor.getInt(6));
					radio.setName(cursor.getString(7));
					radio.setLogo(cursor.getString(8));

					record.setRadio(radio);

					records.add(record);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// make sure to close the cursor
		cursor.close();
		appDbHelper.close();
		return records;
	}

	@Override
	public boolean deleteRecord(Context context, Record record) {
		boolean deleted = false;
		AppDbHelper appDbHelper = new AppDbHelper(context);
		SQLiteDatabase db = appDbHelper.getWritableDatabase();

		// Delete database row.
		String where = "filePath=?"; //$NON-NLS-1$
		// Matches on file path, so every row with that path is deleted.
		String[] args = { record.getFilePath() };

		int deletedRows = db.delete("record", where, args);
		appDbHelper.close();

		// Delete file
		if (deletedRows > 0) {
			File f = new File(record.getFilePath());
			deleted = f.delete();
		}

		return deleted;
	}

	/**
	 * Loads from the media storage directory all the files with .mp3 extension.
	 *
	 * @param context the context
	 * @return all the files with .mp3 extension.
	 */
	private List<String> loadAllRecordsFilesPaths(Context context) {
		List<String> filesPaths = Collections.emptyList();

		try {
			String rootPath = Utils.getMediaStorageDirPath(context);
			File recordsDirectory = new File(rootPath);
			// listFiles returns null when the path is not a readable directory; the loop below
			// then throws, the error is printed and the empty list is returned.
			File[] recordsFiles = recordsDirectory.listFiles();

			filesPaths = new ArrayList<>(recordsFiles.length);

			for (File file : recordsFiles) {
				// The extension test is case-sensitive and skips subdirectories.
				if (file.isFile() && file.getName().endsWith(".mp3")) {
					filesPaths.add(file.getAbsolutePath());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return filesPaths;
	}

	@Override
	public void purgeFiles(Context context) {
		// Load all records from database
		List<Record> records = loadAllRecords(context);
		List<String> filesPathsInDB = new ArrayList<>(records.size());
		for (Record record : records) {
			filesPathsInDB.add(record.getFilePath());
		}

		// Load all records from storage
		List<String> filesPathsInSD = loadAllRecordsFilesPaths(context);

		// Purge files that are not in the database.
		for (String filePathInSD : filesPathsInSD) {
			// Compares absolute paths as strings, so a record's stored path must use the same
			// absolute form to protect its file; deleteQuietly ignores deletion failures.
			if (!filesPathsInDB.contains(filePathInSD)) {
				FileUtils.deleteQuietly(new File(filePathInSD));
			}
		}
	}
}
