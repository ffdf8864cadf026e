/*
 * Static helpers for random numbers, asset and private-file I/O, screen size, opening the store
 * page, update checks, running AsyncTasks and string formatting. initialize must run before
 * getString, which uses the stored context. The other methods take their own Context or need none.
 */
package com.obdebex.vmt.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.winsontan520.wversionmanager.library.WVersionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Random;

public class Utils {

	public static String MY_PACKAGE_NAME;

	private static Context mContext;

	public static void initialize(Context context) {
		mContext = context;
		// MY_PACKAGE_NAME stays null until this runs.
		MY_PACKAGE_NAME = context.getApplicationInfo().packageName;
	}

	/**
	 * Seeded once from the clock when the class loads, and shared by every random overload.
	 */
	private static Random mRandom = new Random(System.currentTimeMillis());

	public static String getString(int id) {
		return mContext.getString(id);
	}

	public static int random() {
		return mRandom.nextInt();
	}

	public static int random(int range) {
		return mRandom.nextInt(range);
	}

	public static int random(int min, int max) {
		// The result lies in [min, max), so min 5 and max 10 give 5 to 9. max must exceed min, or
		// nextInt throws IllegalArgumentException.
		int range = max - min;
		return Utils.random(range) + min;
	}

	public static float random(float min, float max) {
		float range = max - min;
		return mRandom.nextFloat() * range + min;
	}

	public static int booleanToInt(boolean value) {
		return value ? 1 : 0;
	}

	public static boolean intToBoolean(int value) {
		// Only 1 maps to true; 2 or -1 give false.
		return value == 1;
	}

	public static String readFile(Context context, String file) {
		String result = "";
		try {
			InputStreamReader isr = new InputStreamReader(context.getAssets()
					.open(file));
			BufferedReader reader = new BufferedReader(isr);
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets '\n' appended, so the result ends with a newline even when the
				// asset does not.
				result += line + '\n';
			}
			reader.close();
			isr.close();
		} catch (IOException e) {
			Log.e("", e);
			// A failed asset read returns null. readFile2 instead returns whatever it read so far,
			// which may be "".
			return null;
		}
		return result;
	}

	public static String readFile2(Context context, String file) {
		String result = "";
		try {
			InputStreamReader isr = new InputStreamReader(
					context.openFileInput(file));
			BufferedReader reader = new BufferedReader(isr);
			String line;
			while ((line = reader.readLine()) != null) {
				result += line + '\n';
			}
			reader.close();
			isr.close();
		} catch (IOException e) {
			Log.e("", e);
		}
		return result;
	}

	public static void writeFile2(Context context, String file, String content) {
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(
					context.openFileOutput(file, Context.MODE_PRIVATE));
			writer.write(content);
			writer.close();
		} catch (IOException e) {
			Log.e("", e);
		} finally {
			// A failed write still closes the file; closing it twice does nothing.
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
			}
		}
	}

	public static String[] listFiles(Context context, String folder) {
		String[] str = null;
		Resources resources = context.getResources();
		AssetManager am = resources.getAssets();
		try {
			str = am.list(folder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when the asset folder cannot be listed.
		return str;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context) {
		int width;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth(); // deprecated
		return width;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Context context) {
		int height;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		height = display.getHeight(); // deprecated
		return height;
	}

	public static void openMarketToRate(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(Constant.APP_URL_PREFIX
					+ context.getPackageName()));
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("", e);
		}
	}

	public static void checkNewVersion(Activity activity) {
		WVersionManager versionReminder = new WVersionManager(activity);
		versionReminder.setVersionContentUrl(AppConfig.getInstance().getUpdateUrl());
		versionReminder.checkVersion();
	}

	@SuppressLint("NewApi")
	public static <T> void executeAsyncTask(AsyncTask<Void, Void, T> asyncTask) {

		// From Honeycomb on, the thread-pool executor lets tasks run in parallel instead of one at
		// a time. Older versions use plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asyncTask.execute();
		}
	}

	public static String getDurationString(int durationSeconds) {
		// For 3725 s the seconds are 5, the minutes are 62 % 60 = 2 and the hours are 1, giving
		// "1:02:05". 65 s gives "01:05": hours appear only when above zero and are not padded.
		int seconds = durationSeconds % 60;
		durationSeconds /= 60;
		int minutes = durationSeconds % 60;
		durationSeconds /= 60;

		String result = "";
		if (durationSeconds > 0) {
			result = durationSeconds + ":";
		}
		result += minutes < 10 ? "0" + minutes : minutes;
		result += ":";
		result += seconds < 10 ? "0" + seconds : seconds;

		return result;
	}

	public static int countMatches(String s, String sub) {
		if (TextUtils.isEmpty(s) || TextUtils.isEmpty(sub)) {
			return 0;
		}
		int count = 0;
		int idx = 0;
		while ((idx = s.indexOf(sub, idx)) >= 0) {
			count++;
			// Jumping past each match counts only non-overlapping occurrences, so "aaaa" with "aa"
			// gives 2.
			idx += sub.length();
		}
		return count;
	}

	public static String removeTag(String s, String tag) {
		StringBuilder b = new StringBuilder();
		// Cuts from the tag up to, but not including, the next '&', so "a=1&b=2&c=3" with "b="
		// gives "a=1&&c=3". With no later '&', everything from the tag on is dropped. A missing
		// tag returns s unchanged.
		int idx = s.indexOf(tag);
		if (idx != -1) {
			b.append(s.substring(0, idx));
			int idxEnd = s.indexOf("&", idx + 1);
			if (idxEnd > 0) {
				b.append(s.substring(idxEnd));
			}
			s = b.toString();
		}
		return s;
	}
}
