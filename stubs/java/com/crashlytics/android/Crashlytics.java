package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the Crashlytics crash-report SDK (a service, not rebuilt here): it reports nothing.
 */
public class Crashlytics {
	public static void start(Context context) {
	}
}
