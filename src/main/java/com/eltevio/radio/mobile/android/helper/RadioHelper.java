/*
 * Fetches country and radio lists as JSON over HTTP and keeps the SQLite "radio" table in step
 * with the radio list. The two network loaders parse one top-level JSON object into model lists
 * and fall back to an empty or partial list on any failure. addOrUpdateRadiosToDb is the sync
 * path: it reads the stored rows, splits incoming radios into inserts and updates keyed by number,
 * carries over each stored favorite flag and position, then deletes radios whose state is 0. Every
 * database method opens its own AppDbHelper and closes it before returning, so no connection is
 * shared between calls.
 */
package com.eltevio.radio.mobile.android.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.eltevio.radio.mobile.android.dao.AppDbHelper;
import com.eltevio.radio.mobile.android.model.Country;
import com.eltevio.radio.mobile.android.model.Radio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper with all method to deal with radios (Retrieve / save / etc.)
 * 
 */
public class RadioHelper implements IRadioHelper {
	/** Implementation instance */
	public static final IRadioHelper instance = new RadioHelper();

	/** encoding of data received from webservice */
	public static final String RADIO_WS_ENCODING = "UTF-8";

	/** private constructor to create an instance once */
	private RadioHelper() {

	}

	/**
	 * Expects an object with a "countries" array whose entries hold an int "id" and a string
	 * "name". Any exception from the network, the JSON or a missing key is printed, and the method
	 * returns the list it holds at that moment.
	 */
	@SuppressWarnings("boxing")
	@Override
	public List<Country> loadCountriesFromUrl(String url) {
		// Immutable; it is returned only when failure comes before the real list is created.
		List<Country> countries = Collections.emptyList();
		
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpUriRequest httpGet = new HttpGet(url);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			String response = EntityUtils.toString(httpEntity, RADIO_WS_ENCODING);
			// The body is already read into a string here, so the connection manager can be shut
			// down before parsing.
			httpClient.getConnectionManager().shutdown();
			JSONObject json = new JSONObject(response);
			JSONArray jsonCountries = json.getJSONArray("countries");

			// If an entry fails mid-loop, the entries added before it are still returned.
			countries = new ArrayList<>(jsonCountries.length());

			for (int i = 0; i < jsonCountries.length(); i++) {
				JSONObject jCountry = jsonCountries.getJSONObject(i);
				int cId = jCountry.getInt("id");
				String cName = jCountry.getString("name");
				Country country = new Country(cId, cName);
				countries.add(country);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return countries;
	}

	@SuppressWarnings("boxing")
	@Override
	public List<Radio> loadRadiosFromUrl(String url) {
		List<Radio> radios = Collections.emptyList();
		// Keeps everything up to and including the last slash, e.g. "a/b/radios.json" gives
		// "a/b/", and a logo "x.png" becomes "a/b/x.png". With no slash, -1 + 1 = 0 and the base
		// is empty. A null url throws here, outside the try, instead of yielding the empty list.
		String basePath = url.substring(0, url.lastIndexOf("/") + 1);

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpUriRequest httpGet = new HttpGet(url);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			String response = EntityUtils.toString(httpEntity, RADIO_WS_ENCODING);
			httpClient.getConnectionManager().shutdown();
			JSONObject json = new JSONObject(response);
			JSONArray jsonRadios = json.getJSONArray("radios");

			radios = new ArrayList<>(jsonRadios.length());

			for (int i = 0; i < jsonRadios.length(); i++) {
				JSONObject jRadio = jsonRadios.getJSONObject(i);
				int number = jRadio.getInt("number");
				String name = jRadio.getString("name");
				String logo = basePath + jRadio.getString("logo");
				String streamUrl = jRadio.getString("streamUrl");
				// isNull is true both for a missing key and for JSON null, so either case gives
				// state 0, which addOrUpdateRadiosToDb treats as disabled.
				int state = jRadio.isNull("state") ? 0 : jRadio.getInt("state");
				// Position defaults to number minus one, e.g. radio number 1 gets position 0.
				Radio radio = new Radio(number, name, logo, streamUrl, state, number - 1);
				radios.add(radio);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return radios;
	}

	/**
	 * Inserts every radio as a new row, writing number explicitly and leaving _id to the database;
	 * a null list does nothing and insert results are ignored.
	 */
	@Override
	public void addRadiosToDb(Context context, List<Radio> radios) {
		if (radios != null) {
			AppDbHelper appDbHelper = new AppDbHelper(context);
			SQLiteDatabase db = appDbHelper.getWritableDatabase();
			for (Radio radio : radios) {
				ContentValues values = new ContentValues();
				values.put("number", radio.getNumber());
				values.put("name", radio.getName());
				values.put("logo", radio.getLogo());
				values.put("streamUrl", radio.getStreamUrl());
				values.put("state", radio.getState());
				values.put("favorite", radio.isFavorite() ? 1 : 0);
				values.put("position", radio.getPosition());
				db.insert("radio", null, values);
			}
			appDbHelper.close();
		}
	}

	@Override
	public List<Radio> loadAllRadiosFromDb(Context context) {
		return loadRadiosFromDb(context, false);
	}

	/**
	 * A null where clause makes delete remove every row of the table.
	 */
	@Override
	public void removeRadiosFromDb(Context context) {
		AppDbHelper appDbHelper = new AppDbHelper(context);
		SQLiteDatabase db = appDbHelper.getWritableDatabase();
		@SuppressWarnings("nls")
		String where = null;
		db.delete("radio", where, null);
		appDbHelper.close();
	}

	@Override
	public void removeRadiosFromDb(Context context, List<Integer> disabledRadiosIds) {
		AppDbHelper appDbHelper = new AppDbHelper(context);
		SQLiteDatabase db = appDbHelper.getWritableDatabase();

		// Create query
		String query = "DELETE FROM %s WHERE %s IN (%s)"; //$NON-NLS-1$
		String ids = TextUtils.join(",", disabledRadiosIds); //$NON-NLS-1$
		query = String.format(query, "radio", "number", ids);

		// Call query
		db.execSQL(query);

		appDbHelper.close();
	}

	/**
	 * Matches each radio by number and rewrites the other columns; number itself is never changed.
	 * Returns the sum of affected rows, so a radio with no stored row adds 0.
	 */
	@Override
	public int updateRadiosInDb(Context context, List<Radio> radios) {
		int rowsNumber = 0;
		AppDbHelper appDbHelper = new AppDbHelper(context);
		SQLiteDatabase db = appDbHelper.getWritableDatabase();
		for (Radio radio : radios) {
			ContentValues values = new ContentValues();
			values.put("name", radio.getName());
			values.put("logo", radio.getLogo());
			values.put("streamUrl", radio.getStreamUrl());
			values.put("state", radio.getState());
			values.put("favorite", radio.isFavorite() ? 1 : 0);
			values.put("position", radio.getPosition());

			String where = "number =?"; //$NON-NLS-1$
			String[] whereArgs = { String.valueOf(radio.getNumber()) };

			rowsNumber += db.update("radio", values, where, whereArgs);
		}
		appDbHelper.close();
		return rowsNumber;
	}

	@Override
	public void addOrUpdateRadiosToDb(Context context, List<Radio> radios) {
		// The stored state is read first so that favorite and position chosen on the device
		// survive a refresh.
		List<Radio> currentRadios = loadAllRadiosFromDb(context);

		// Convert list to map
		SparseArray<Radio> currentRadiosMap = new SparseArray<>(currentRadios.size());
		for (Radio formerRadio : currentRadios) {
			currentRadiosMap.put(formerRadio.getNumber(), formerRadio);
		}

		List<Radio> newRadios = new ArrayList<>();
		List<Integer> disabledRadiosIds = new ArrayList<>();
		List<Radio> radiosToUpdate = new ArrayList<>();

		for (Radio radio : radios) {
			Radio formerRadio = currentRadiosMap.get(radio.getNumber());
			if (formerRadio != null) {
				// Update
				radio.setFavorite(formerRadio.isFavorite());
				radio.setPosition(formerRadio.getPosition());
				radiosToUpdate.add(radio);
			} else {
				// Add new radio
				newRadios.add(radio);
			}

			// Checked for new and existing radios alike; because removal runs after insertion, a
			// new radio with state 0 is inserted and then deleted in the same call.
			if (radio.getState() == 0) {
				disabledRadiosIds.add(radio.getNumber());
			}
		}

		// Persist
		addRadiosToDb(context, newRadios);
		updateRadiosInDb(context, radiosToUpdate);
		// Skipped when nothing is disabled, so no delete statement is built from an empty id list.
		if (!disabledRadiosIds.isEmpty()) {
			removeRadiosFromDb(context, disabledRadiosIds);
		}
	}

	/**
	 * Add a radio to the list of favorite
	 * 
	 * @param context the context
	 * @param radio the radio to add
	 */
	@Override
	public void addToFavorite(Context context, Radio radio) {
		// The passed object is changed too, so the caller's copy matches the stored row.
		radio.setFavorite(true);
		updateRadioInDb(context, radio);
	}

	/**
	 * Remove a radio from the list of favorite
	 * 
	 * @param context the context
	 * @param radio the radio to remove
	 */
	@Override
	public void removeFromFavorite(Context context, Radio radio) {
		radio.setFavorite(false);
		updateRadioInDb(context, radio);
	}

	/**
	 * Loads from database the radio whose favorite is true.
	 * 
	 * @param context the context
	 * @return the list of favorite radio
	 */
	@Override
	public List<Radio> loadAllFavorites(Context context) {
		return loadRadiosFromDb(context, true);
	}

	/**
	 * Loads from database the radio using the provided parameters
	 * 
	 * @param context the context
	 * @param onlyFavorite if true the radio whose favorite is true will be
	 *            loaded
	 * @return the list of radio in database
	 */
	private List<Radio> loadRadiosFromDb(Context context, boolean onlyFavorite) {
		List<Radio> radios = Collections.emptyList();

		AppDbHelper appDbHelper = new AppDbHelper(context);
		SQLiteDatabase db = appDbHelper.getReadableDatabase();

		String[] projection = { "_id",
				"number",
				"name",
				"logo",
				"streamUrl",
				"state",
				"favorite",
				"position" };

		String selection = null;
		String[] selectionArgs = null;

		if (onlyFavorite) {
			// Favorite is stored as the integer 1 or 0, so the filter compares with "1".
			selection = "favorite =?"; //$NON-NLS-1$
			selectionArgs = new String[] { "1" }; //$NON-NLS-1$
		}

		String sortOrder = "number ASC"; //$NON-NLS-1$

		Cursor cursor = db.query(
				"radio", // The table to query
				projection, // The columns to return
				selection, // The columns for the WHERE clause
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
		);

		// moveToFirst is false when the query matched nothing.
		if (cursor.moveToFirst()) {
			radios = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				Radio radio = new Radio();
				radio.setId(cursor.getInt(0));
				radio.setNumber(cursor.getInt(1));
				radio.setName(cursor.getString(2));
				radio.setLogo(cursor.getString(3));
				radio.setStreamUrl(cursor.getString(4));
				radio.setState(cursor.getInt(5));
				// Any stored value other than 1 reads as not favorite.
				radio.setFavorite(cursor.getInt(6) == 1);
				radio.setPosition(cursor.getInt(7));
				radios.add(radio);
				cursor.moveToNext();
			}
		}

		// make sure to close the cursor
		cursor.close();

		appDbHelper.close();
		return radios;
	}

	/**
	 * Updates a radio in the database
	 * 
	 * @param context the context
	 * @param radio to update in the database
	 */
	private int updateRadioInDb(Context context, Radio radio) {
		int rowsNumber = 0;
		// A null radio returns 0 without opening the database.
		if (radio != null) {
			AppDbHelper appDbHelper = new AppDbHelper(context);
			SQLiteDatabase db = appDbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("name", radio.getName());
			values.put("logo", radio.getLogo());
			values.put("streamUrl", radio.getStreamUrl());
			values.put("state", radio.getState());
			values.put("favorite", radio.isFavorite() ? 1 : 0);
			values.put("position", radio.getPosition());

			String where = "number =?"; //$NON-NLS-1$
			String[] whereArgs = { String.valueOf(radio.getNumber()) };

			rowsNumber = db.update("radio", values, where, whereArgs);
			appDbHelper.close();
		}
		return rowsNumber;
	}
}
