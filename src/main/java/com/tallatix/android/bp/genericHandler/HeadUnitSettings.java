/*
 * Stores three strings in one private SharedPreferences file through static methods. initialize
 * must run before any get, save or remove, because sContext is used with no check.
 */
package com.tallatix.android.bp.genericHandler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the make and models that the last connected head unit reported in Start Peer Session.
 */
public class HeadUnitSettings {

	private static final String PREFS_NAME = "com.tallatix.android.HeadUnit";
	private static final String KEY_MAKE = "connectedHuMake";
	private static final String KEY_MODEL = "connectedHuModel";
	private static final String KEY_NEW_MODEL = "connectedHuNewModel";

	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context;
	}

	private static SharedPreferences getSharedPreferences() {
		// Opens the preferences file each time, always through the context saved by initialize.
		return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void save(String key, String value) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// read right after sees the new value.
		getSharedPreferences().edit().putString(key, value).apply();
	}

	private static void remove(String key) {
		getSharedPreferences().edit().remove(key).apply();
	}

	public static String getConnectedHuMake() {
		// Returns null when the key was never saved or has been removed.
		return getSharedPreferences().getString(KEY_MAKE, null);
	}

	public static String getConnectedHuModel() {
		return getSharedPreferences().getString(KEY_MODEL, null);
	}

	public static String getConnectedHuNewModel() {
		return getSharedPreferences().getString(KEY_NEW_MODEL, null);
	}

	public static void saveConnectedHuMake(String make) {
		// Passing null to putString works like removing the key.
		save(KEY_MAKE, make);
	}

	public static void saveConnectedHuModel(String model) {
		save(KEY_MODEL, model);
	}

	public static void saveConnectedHuNewModel(String newModel) {
		save(KEY_NEW_MODEL, newModel);
	}

	public static void removeHuMakePreference() {
		remove(KEY_MAKE);
	}

	public static void removeHuModelPreference() {
		remove(KEY_MODEL);
	}

	public static void removeHuNewModelPreference() {
		remove(KEY_NEW_MODEL);
	}
}
