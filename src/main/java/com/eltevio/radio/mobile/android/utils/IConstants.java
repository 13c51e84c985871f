/*
 * Shared constants: a debug switch, two date patterns and a one-hour delay in milliseconds.
 */
package com.eltevio.radio.mobile.android.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface IConstants {

	//============================================================//
	//========================== DEV MODE ========================//
	//============================================================//
	public static final boolean DEV_MODE = false;

	/**
	 * Compact timestamp pattern used by Utils.getRecordFilePath when naming record files.
	 */
	public static SimpleDateFormat STORAGE_DATE_FORMATTER = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
	public static SimpleDateFormat DISPLAY_DATE_FORMATTER = new SimpleDateFormat("dd MMM yyyy - HH:mm:ss", Locale.getDefault());

	/**
	 * 60 × 60 × 1000 = 3,600,000 ms, one hour.
	 */
	public static final long RADIO_UPDATE_DELAY = 60 * 60 * 1000;
}
