/*
 * Empty type; PreferenceHelper implements it but offers only static methods.
 */
package com.eltevio.radio.mobile.android.helper;

public interface IPreferenceHelper {
}
