/*
 * Wraps android.util.Log so nothing is written unless AppConfig's debug flag is set, and uses
 * AppConfig's tag. Both d and e write at error level with the "----- " prefix. i writes at info
 * level without the prefix, and dump writes at debug level.
 */
package com.obdebex.vmt.util;

public class Log {

	private static AppConfig sAppConfig = AppConfig.getInstance();
	private static String PREFIX = "----- ";

	public static void d(String message) {
		if (sAppConfig.isDebug()) {
			android.util.Log.e(sAppConfig.getDebugTag(), PREFIX + message);
		}
	}

	public static void d(String message, Throwable throwable) {
		if (sAppConfig.isDebug()) {
			android.util.Log.e(sAppConfig.getDebugTag(), PREFIX + message,
					throwable);
		}
	}

	public static void e(String message) {
		if (sAppConfig.isDebug()) {
			android.util.Log.e(sAppConfig.getDebugTag(), PREFIX + message);
		}
	}

	public static void e(String message, Throwable throwable) {
		if (sAppConfig.isDebug()) {
			android.util.Log.e(sAppConfig.getDebugTag(), PREFIX + message,
					throwable);
		}
	}

	public static void i(String message) {
		if (sAppConfig.isDebug()) {
			android.util.Log.i(sAppConfig.getDebugTag(), message);
		}
	}

	public static void dump(String[] logs) {
		if (sAppConfig.isDebug()) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < logs.length; i++) {
				// Each entry is wrapped in angle brackets with no separator, so {"a","b"} becomes
				// "<a><b>".
				s.append("<");
				s.append(logs[i]);
				s.append(">");

			}
			android.util.Log.d(sAppConfig.getDebugTag(), s.toString());
		}
	}

}
