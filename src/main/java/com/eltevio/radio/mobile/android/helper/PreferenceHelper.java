/*
 * Reads and writes app settings in three private SharedPreferences files. One file holds the radio
 * list's last update time and the favorites-only flag. A second holds the alarm's time, volume,
 * radio and per-day enabling, and a third holds the sleep timer. Every method opens its file anew
 * from the given Context, so the class keeps no state of its own. Setters use apply, which updates
 * the in-memory values at once and writes to disk in the background. Getters fall back to fixed
 * defaults when a key was never written.
 */
package com.eltevio.radio.mobile.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PreferenceHelper implements IPreferenceHelper {
    /*
     * App cache
     */
    private static final String APP_PREFERENCES = "app_prefs";
    private static final String APP_LAST_UPDATE_DATE = "app_last_update_date";
    private static final String APP_DISPLAY_ONLY_FAVORITE = "app_display_only_favorite";

    /**
     * Returns 0 until setLastRadiosUpdateTime has run once.
     */
    public static long getLastRadiosUpdateTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getLong(APP_LAST_UPDATE_DATE, 0);
    }

    public static void setLastRadiosUpdateTime(Context context, long lastUpdateTime) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(APP_LAST_UPDATE_DATE, lastUpdateTime);
        editor.apply();
    }

    public static Boolean getDisplayOnlyFavorites(Context context) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getBoolean(APP_DISPLAY_ONLY_FAVORITE, false);
    }

    /**
     * A null argument throws NullPointerException when it is unboxed for putBoolean.
     */
    public static void setDisplayOnlyFavorites(Context context, Boolean displayOnlyFavorites) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(APP_DISPLAY_ONLY_FAVORITE, displayOnlyFavorites);
        editor.apply();
    }

    /*
     * Alarm
     */
    private static final String ALARM_PREFERENCES = "alarm_prefs";
    /**
     * All alarm keys share alarm_prefs; the sleep timer uses its own file.
     */
    private static final String ALARM_ENABLED = "alarm_enabled";
    private static final String ALARM_HOUR = "alarm_hour";
    private static final String ALARM_MINUTE = "alarm_minute";
    private static final String ALARM_VOLUME = "alarm_volume";
    private static final String ALARM_RADIO_NUMBER = "alarm_radio_number";
    /**
     * Keys for the per-day flags, looked up by index in both isAlarmEnabledForDay and
     * setAlarmEnabledForDay. Index 0 maps to alarm_mon_enabled and index 6 to alarm_sun_enabled.
     * Reordering the adds below would move stored flags onto other days.
     */
    private static final List<String> ALARM_DAYS_ENABLED;

    private static final String SLEEP_TIME_PREFERENCES = "sleep_alarm_prefs";
    private static final String SLEEP_TIME_DURATION = "sleep_alarm_duration";

    static {
        // Seven entries, so valid day indexes run from 0 to 6.
        ALARM_DAYS_ENABLED = new ArrayList<>(7);
        ALARM_DAYS_ENABLED.add("alarm_mon_enabled");
        ALARM_DAYS_ENABLED.add("alarm_tue_enabled");
        ALARM_DAYS_ENABLED.add("alarm_thu_enabled");
        ALARM_DAYS_ENABLED.add("alarm_wen_enabled");
        ALARM_DAYS_ENABLED.add("alarm_fri_enabled");
        ALARM_DAYS_ENABLED.add("alarm_sat_enabled");
        ALARM_DAYS_ENABLED.add("alarm_sun_enabled");
    }

    /**
     * Defaults to enabled when never set.
     */
    public static boolean isAlarmEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getBoolean(ALARM_ENABLED, true);
    }

    public static void setAlarmEnabled(Context context, boolean alarmEnabled) {
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ALARM_ENABLED, alarmEnabled);
        editor.apply();
    }

    /**
     * With nothing saved, getAlarmHour and getAlarmMinute together give 8:00.
     */
    public static int getAlarmHour(Context context) {
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt(ALARM_HOUR, 8);
    }

    public static void setAlarmHour(Context context, int hour) {
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ALARM_HOUR, hour);
        editor.apply();
    }

    public static int getAlarmMinute(Context context) {
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt(ALARM_MINUTE, 0);
    }

    public static void setAlarmMinute(Context context, int minute) {
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ALARM_MINUTE, minute);
        editor.apply();
    }

    /**
     * Defaults to 10; setAlarmVolume stores whatever int it is given, with no range check.
     */
    public static int getAlarmVolume(Context context) {
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt(ALARM_VOLUME, 10);
    }

    public static void setAlarmVolume(Context context, int volume) {
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ALARM_VOLUME, volume);
        editor.apply();
    }

    /**
     * Returns 0 when no radio number has been saved.
     */
    public static int getAlarmRadioNumber(Context context) {
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt(ALARM_RADIO_NUMBER, 0);
    }

    public static void setAlarmRadioNumber(Context context, int radioNumber) {
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ALARM_RADIO_NUMBER, radioNumber);
        editor.apply();
    }

    /**
     * Each day defaults to enabled. A dayIndex outside 0 to 6 throws IndexOutOfBoundsException
     * from the list lookup.
     */
    public static boolean isAlarmEnabledForDay(Context context, int dayIndex) {
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getBoolean(ALARM_DAYS_ENABLED.get(dayIndex), true);
    }

    /**
     * Writes only that one day's key and leaves the other days as they were.
     */
    public static void setAlarmEnabledForDay(Context context, boolean alarmEnabled, int dayIndex) {
        SharedPreferences settings = context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ALARM_DAYS_ENABLED.get(dayIndex), alarmEnabled);
        editor.apply();
    }

    /**
     * Returns -1 until a duration is saved.
     */
    public static int getSleepTimerDuration(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SLEEP_TIME_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt(SLEEP_TIME_DURATION, -1);
    }

    public static void setSleepTimerDuration(Context context, int duration) {
        SharedPreferences settings = context.getSharedPreferences(SLEEP_TIME_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SLEEP_TIME_DURATION, duration);
        editor.apply();
    }
}
