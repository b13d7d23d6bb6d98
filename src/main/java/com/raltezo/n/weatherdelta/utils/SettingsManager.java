/*
 * Wraps a context's default shared preferences, the same store the tests write through
 * PreferenceManager, and reads boolean settings with a default the caller gives.
 */
package com.raltezo.n.weatherdelta.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the app's settings from the default SharedPreferences.
 */
public class SettingsManager {
	private SharedPreferences sp;

	public SettingsManager(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
}
