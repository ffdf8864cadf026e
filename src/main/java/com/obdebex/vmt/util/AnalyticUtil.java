/*
 * Sends analytics events through the Flurry SDK and keeps no state between calls. The three error
 * reporters share one "error" event and differ only in the "action" parameter. The
 * caught-exception reporter uses an "exception" event, and log takes the event name from the
 * caller.
 */
package com.obdebex.vmt.util;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticUtil {

	public static void initialize(Context context) {
	}

	public static void sendDownloadError(String message, String title,
			String id) {
		// A null message or title becomes "" so the joined string never shows "null" for them; id
		// is not replaced, so a null id appears as "null".
		message = message == null ? "" : message;
		title = title == null ? "" : title;

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "download");
		// Fields are joined with "___", so "timeout", "Song" and "42" give "timeout___Song___42".
		params.put("data", message + "___" + title + "___" + id);
		FlurryAgent.logEvent("error", params);
	}

	public static void sendStreamError(String message, String title, String id) {
		message = message == null ? "" : message;
		title = title == null ? "" : title;

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "stream");
		params.put("data", message + "___" + title + "___" + id);
		FlurryAgent.logEvent("error", params);
	}

	public static void sendGetStreamError(String message, String title,
			String id) {
		message = message == null ? "" : message;
		title = title == null ? "" : title;

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "get_stream");
		params.put("data", message + "___" + title + "___" + id);
		FlurryAgent.logEvent("error", params);
	}

	public static void sendCatchedException(Throwable throwable) {
		if (throwable != null) {
			String exceptionMessage = throwable.getMessage();
			// Nothing is sent for a null throwable or for one whose message is null or empty.
			if (!TextUtils.isEmpty(exceptionMessage)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", "Catched: " + exceptionMessage);
				FlurryAgent.logEvent("exception", params);
			}
		}
	}

	public static void log(String eventId, String action, String name, long value){
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		params.put("name", name);
		params.put("value", String.valueOf(value));
		FlurryAgent.logEvent(eventId, params);
	}
}
