package com.winsontan520.wversionmanager.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Stand-in for the WVersionManager library (not served by any registry), written from this app's
 * caller. checkVersion reads the version content at its URL, a JSON object such as
 * {"version_code": 2, "content": "What is new"}, and when it names a newer version code than the
 * app's own, offers the update: a dialog whose Update button opens the app's store page.
 */
public class WVersionManager {
	private Activity mActivity;
	private String mVersionContentUrl;

	public WVersionManager(Activity activity) {
		mActivity = activity;
	}

	public void setVersionContentUrl(String url) {
		mVersionContentUrl = url;
	}

	public void checkVersion() {
		new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... urls) {
				try {
					InputStream input = new URL(urls[0]).openStream();
					Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A");
					String content = scanner.hasNext() ? scanner.next() : "";
					input.close();
					return new JSONObject(content);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject versionContent) {
				if (versionContent != null && versionContent.optInt("version_code") > getCurrentVersionCode()) {
					showUpdateDialog(versionContent.optString("content"));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mVersionContentUrl);
	}

	private int getCurrentVersionCode() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Offers only Update and a Later that does nothing; the library's dialog also has an Ignore
	 * this version button and remembers Later for a set time.
	 */
	private void showUpdateDialog(String content) {
		new AlertDialog.Builder(mActivity).setTitle("New update available").setMessage(content)
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
					}
				}).setNegativeButton("Later", null).show();
	}
}
