/*
 * Keeps the app's settings in a private SharedPreferences file behind one process-wide instance.
 * initialize creates that instance and getInstance returns it, so getInstance returns null until
 * initialize has run. The only stored value is the first-download flag; the download folder is a
 * fixed constant.
 */
package com.obdebex.vmt.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in its shared preferences. initialize must run before getInstance.
 */
public class Preferences {
	private static final String PREFERENCES_NAME = "preferences";
	private static final String KEY_FIRST_DOWNLOAD = "first_download";

	/**
	 * Replaced on every initialize call; callers that kept the old instance still read the same
	 * preferences file.
	 */
	private static Preferences mInstance;

	private SharedPreferences mPreferences;

	private Preferences(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void initialize(Context context) {
		mInstance = new Preferences(context);
	}

	public static Preferences getInstance() {
		return mInstance;
	}

	/**
	 * True until setFirstDownload(false) is stored.
	 */
	public boolean isFirstDownload() {
		return mPreferences.getBoolean(KEY_FIRST_DOWNLOAD, true);
	}

	public void setFirstDownload(boolean firstDownload) {
		// commit writes before returning, so the flag is stored once this returns, but the call
		// blocks the calling thread while it writes.
		mPreferences.edit().putBoolean(KEY_FIRST_DOWNLOAD, firstDownload).commit();
	}

	/**
	 * Relative to the external storage directory.
	 */
	public String getDownloadFolder() {
		// Always the constant; nothing here reads a stored choice.
		return Constant.DEFAULT_DOWNLOAD_FOLDER;
	}
}
