/*
 * Fetches a JSON promotion feed in a background task, reusing a private file copy for up to a day,
 * and uses it to drive a banner button, a rate/share button, an "app moved" dialog and the
 * ad-display settings. The constructor starts the download, stores the feed URL in default
 * preferences and may show the rate dialog. Feed results arrive later in onPostExecute on the UI
 * thread, so setBannerButton keeps its button until banners exist and onPostExecute labels it
 * then. Rate state is shared through the RATE_PREF key in default preferences, while launch and
 * alarm flags live in the "APP_PREFERENCE" file. Two static methods arm a daily repeating
 * broadcast alarm for NotificationOfferReceiver.
 */
package com.quabetia.promotion.promote;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.quabetia.promotion.R;
import com.quabetia.promotion.promote.notification.NotificationOfferReceiver;
import com.obdebex.vmt.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mContext is cast to Activity before either dialog is shown, so showRateDialog needs an Activity
 * context; in showAppMovedDialog a failed cast is swallowed by its catch.
 */
public class OfferDownload {
	String mUrl = "";
	/**
	 * Store page opened by the rate button and rate dialog, and appended to the text that shareApp
	 * sends.
	 */
	String mAppUrl = "";
	/**
	 * Filled only by onPostExecute, in feed order; setBannerForButton reads it to pick the banner
	 * to show.
	 */
	ArrayList<Banner> listBanner = new ArrayList<Banner>();
	ArrayList<Offer> listOffer = new ArrayList<Offer>();
	ArrayList<NotificationOffer> listNotification = new ArrayList<NotificationOffer>();
	/**
	 * First parsed entry whose isClicked was false; stays null until the feed is parsed, or if
	 * every entry was clicked.
	 */
	NotificationOffer mCurrentNotification;
	Offer mCurrentOffer;
	public static final String PROMOE_URL = "promote_url";
	public static final String PROMOTE_FILE = "promote_file";
	/**
	 * Used as a key in default preferences; any non-null value, RATE_CLICKED here, means the user
	 * already went to the store.
	 */
	public static final String RATE_PREFERENCES = "RATE_PREF";
	public static final String RATE_CLICKED = "RATE_CLICKED";
	/**
	 * Both scheduling methods use this code with the same receiver Intent, so they build a
	 * matching PendingIntent and cancel replaces the earlier alarm.
	 */
	public static final int REQUEST_CODE = 1001;
	/**
	 * Preference key holding the raw "show" string from the feed's ShowAds section.
	 */
	static String SHOW_OTHER_ADS = "show_other_ads";
	/**
	 * Default of 10, restored whenever the feed's "show" value fails to parse as an int.
	 */
	int numberToDisplayAds = 10;
	/**
	 * Set from AppMoved entries; the text after its first "=" is taken as a package name, e.g. a
	 * URL ending in "?id=com.x.y" gives "com.x.y".
	 */
	private String URLMoved;
	/**
	 * Start true and are only ever set to false, when the feed's "startapp" or "appnext" value
	 * contains "no".
	 */
	boolean startAppAd = true;
	boolean appNextAd = true;
	public static String PREFIX_NOTIFICATION = "?action=notif";
	/**
	 * Appended verbatim to mUrl to form the request URL; the constructor uses the banner suffix.
	 */
	public static String PREFIX_BANNER = "?action=banner";
	/**
	 * Starts as a "Rate Us!" banner pointing at the app URL, so a banner click before the feed
	 * loads opens the store page.
	 */
	Banner mCurrentBanner;
	/**
	 * Kept only when setBannerButton runs before any banner exists; onPostExecute labels it once
	 * banners arrive.
	 */
	Button mRateButton;
	Button mBannerButton;
	/**
	 * Kept so showAppMovedDialog can dismiss the rate dialog before showing its own.
	 */
	AlertDialog rateAlert;
	Context mContext;

	public OfferDownload(Context context, String url, String appURL) {
		mContext = context;
		mUrl = url;
		mAppUrl = appURL;
		// AsyncTask delivers onPostExecute on the UI thread after this constructor returns, so the
		// default banner set next is in place before any feed banner replaces it.
		new LongOperation().execute((mUrl + PREFIX_BANNER));
		mCurrentBanner = new Banner(mContext, "default", "Rate Us!", appURL);
		putPref(PROMOE_URL, mUrl, mContext);
		// Runs last; if the feed later reports an app move, showAppMovedDialog dismisses this
		// dialog.
		setupRateDialog();
	}

	private void setupRateDialog() {
		// On the first launch the flag is only set and no dialog appears; from the second launch
		// on the dialog shows each time while RATE_PREF is still unset.
		if (mContext.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE).getBoolean("IS_SECOND_LAUNCHED", false) == false)
			mContext.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("IS_SECOND_LAUNCHED", true).commit();
		else {
			if (getPref(OfferDownload.RATE_PREFERENCES, mContext) == null)
				showRateDialog();
		}

	}

	/**
	 * Labels the button now if banners are loaded, otherwise leaves that to onPostExecute.
	 */
	public void setBannerButton(Button button) {
		if (listBanner.size() > 0) {
			setBannerForButton(button);

		} else {
			mBannerButton = button;
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getCurrentBanner is read at click time, so the click follows any banner chosen
				// after setup.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getCurrentBanner().getBannerUrl()));

				// Checking for a handling activity first avoids ActivityNotFoundException;
				// startActivity is still guarded.
				if (isAvailable(mContext, i)) {
					try {
						mContext.startActivity(i);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// The banner is marked clicked even when no activity could open its URL.
				setCurrentBannerClicked();
			}
		});
	}

	/**
	 * The "Share!" label is chosen only here, while the click decides from the preference at click
	 * time: the first click opens the store and records RATE_CLICKED, later clicks share.
	 */
	public void setRateButton(Button button) {
		if (getPref(OfferDownload.RATE_PREFERENCES, mContext) != null) {
			button.setText("Share!");
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getPref(OfferDownload.RATE_PREFERENCES, mContext) == null) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppUrl));

					if (isAvailable(mContext, i)) {
						try {
							mContext.startActivity(i);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					// Recorded even when no store handler was found, so the next click shares
					// instead.
					putPref(RATE_PREFERENCES, RATE_CLICKED, mContext);
				} else {
					shareApp();
				}
			}
		});

	}

	/**
	 * Sends the share_subject string, a space and mAppUrl as plain text through a chooser; any
	 * exception is swallowed, so failure is silent.
	 */
	private void shareApp() {
		try {
			Intent shareIntent = new Intent(
					android.content.Intent.ACTION_SEND);

			shareIntent.setType("text/plain");
			String shareString = mContext.getString(R.string.share_subject);
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					shareString + " " + mAppUrl);
			mContext.startActivity(Intent.createChooser(shareIntent, "Share"));
		} catch (Exception ex) {

		}
	}

	/**
	 * Picks the first banner in list order whose isClicked is false; e.g. A clicked, B and C not
	 * clicked gives B. It indexes listBanner, which setBannerButton checks is non-empty before
	 * calling.
	 */
	private void setBannerForButton(Button button) {
		boolean isSet = false;
		for (Banner banner : listBanner) {
			if (!banner.isClicked()) {
				Log.d("set banner for button" + banner.getBannerText());
				button.setText(banner.getBannerText());
				isSet = true;
				mCurrentBanner = banner;
				break;
			}
		}
		// When every banner was clicked, the last banner is shown, and a click opens it.
		if (isSet == false) {
			mCurrentBanner = listBanner.get(listBanner.size() - 1);
			button.setText(mCurrentBanner.getBannerText());
		}

	}

	public void setCurrentBannerClicked() {
		// Null guard for the case where no banner has been set.
		if (mCurrentBanner != null)
			mCurrentBanner.setBannerClicked();
	}

	public Banner getCurrentBanner() {

		return mCurrentBanner;
	}

	public Offer getCurrentOffer() {

		return mCurrentOffer;
	}

	public void setCurrentOfferClicked() {
		// mCurrentOffer stays null until the feed supplies an offer not yet clicked.
		if (mCurrentOffer != null)
			mCurrentOffer.setOfferClicked();
	}

	public int numberToDisplayAd() {
		return numberToDisplayAds;
	}

	public boolean isDisplayStartapp() {
		return startAppAd;
	}

	public boolean isDisplayAppnext() {
		return appNextAd;
	}

	/**
	 * A feed parse that finishes later overwrites this value.
	 */
	public void setDisplayAd(int isDisplayAd) {
		numberToDisplayAds = isDisplayAd;
	}

	public static void setupNotificationService(Context context) {
		// Arms the alarm only once per install, guarded by IS_NOTIFICATION_CREATED, which is
		// committed after scheduling.
		if (context.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE).getBoolean("IS_NOTIFICATION_CREATED", false) == false) {
			Calendar cc = Calendar.getInstance();
			// 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int.
			int offset = 24 * 60 * 60 * 1000; // repeat every day
			Random r = new Random();
			// First fire is now plus one day plus a random offset below one day, e.g. an offset of
			// 3,600,000 gives 25 hours from now, so it lands one to two days ahead.
			long notificationTime = r.nextInt(24 * 60 * 60 * 1000) + 24 * 60 * 60 * 1000 + cc.getTimeInMillis();
			Log.d("setup notification " + new Date(notificationTime));

			Intent myIntent = new Intent(context, NotificationOfferReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			// RTC alarms use wall-clock time and do not wake the device; the alarm then repeats
			// every 24 hours.
			alarmManager.setRepeating(AlarmManager.RTC, notificationTime, offset, pendingIntent);

			// we save preference
			context.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("IS_NOTIFICATION_CREATED", true).commit();
		}

	}

	/**
	 * Same schedule as setupNotificationService but without the flag check, so every call re-arms
	 * the alarm with a new random start; AlarmManager alarms do not survive a reboot.
	 */
	public static void setupNotificationServiceOnBooted(Context context) {
		Calendar cc = Calendar.getInstance();
		int offset = 24 * 60 * 60 * 1000; // repeat every day
		Random r = new Random();
		long notificationTime = r.nextInt(24 * 60 * 60 * 1000) + 24 * 60 * 60 * 1000 + cc.getTimeInMillis();
		Log.d("setup notification " + new Date(notificationTime));

		Intent myIntent = new Intent(context, NotificationOfferReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		alarmManager.setRepeating(AlarmManager.RTC, notificationTime, offset, pendingIntent);

	}

	/**
	 * True when at least one activity matches with MATCH_DEFAULT_ONLY, i.e. one that accepts the
	 * default category.
	 */
	public static boolean isAvailable(Context ctx, Intent intent) {
		final PackageManager mgr = ctx.getPackageManager();
		List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * commit writes to the default preferences file synchronously on the calling thread.
	 */
	public static void putPref(String key, String value, Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns null when the key is absent; callers treat null RATE_PREF as "not rated yet".
	 */
	public static String getPref(String key, Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(key, null);
	}

	/**
	 * Linear scan of installed applications for an exact package-name match; any exception yields
	 * false.
	 */
	public static boolean isPackageExisted(String targetPackage, Context context) {
		boolean toReturn = false;
		try {
			List<ApplicationInfo> packages;
			PackageManager pm = context.getPackageManager();
			packages = pm.getInstalledApplications(0);
			for (ApplicationInfo packageInfo : packages) {
				if (packageInfo.packageName.equals(targetPackage)) {
					toReturn = true;
					break;
				}
			}
		} catch (Exception ex) {

		}
		return toReturn;
	}

	public void showAppMovedDialog() {
		if (rateAlert != null)
			rateAlert.dismiss();
		try {
			// Nothing is shown when the target package is already installed; a null URLMoved or
			// one without "=" throws here and the outer catch swallows it.
			String appPackage = URLMoved.split("=")[1];
			if (!isPackageExisted(appPackage, mContext)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getString(R.string.app_move_string)).setCancelable(true).setPositiveButton(mContext.getString(R.string.upgrade_button), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URLMoved));
						if (isAvailable(mContext, i)) {
							try {
								mContext.startActivity(i);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						// Accepting also records RATE_CLICKED, so the rate dialog is not shown on
						// later launches.
						putPref(RATE_PREFERENCES, RATE_CLICKED, mContext);
					}
				}).setNegativeButton(mContext.getString(R.string.later_button), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});

				AlertDialog alert = builder.create();
				// Skips showing a window for an Activity that is already finishing.
				if (mContext != null && !((Activity) mContext).isFinishing())
					alert.show();
			}
		} catch (Exception ex) {

		}
	}

	public void showRateDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The rate button records RATE_CLICKED even if no activity can open mAppUrl; "later" only
		// cancels, so the prompt returns on the next launch.
		builder.setMessage(mContext.getString(R.string.rate_encourage_string)).setCancelable(true).setPositiveButton(mContext.getString(R.string.rate_button), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppUrl));
				if (isAvailable(mContext, i)) {
					try {
						mContext.startActivity(i);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				putPref(RATE_PREFERENCES, RATE_CLICKED, mContext);
			}
		}).setNegativeButton(mContext.getString(R.string.later_button), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});

		rateAlert = builder.create();
		if (mContext != null && !((Activity) mContext).isFinishing())
			rateAlert.show();
	}

	/**
	 * doInBackground fills Content and Error on a worker thread; onPostExecute reads them on the
	 * UI thread.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> {
		private final HttpClient Client = new DefaultHttpClient();
		private String Content = "";
		private String Error = null;

		@Override
		protected Void doInBackground(String... url) {

			BufferedReader reader = null;
			{
				// Local copy of the last feed response in the app's private file storage.
				File file = mContext.getFileStreamPath(PROMOTE_FILE);
				if (file.exists()) {
					long lastTimeModified = file.lastModified();
					Date today = new Date();
					long currentTime = today.getTime();
					// 24 * 3600 * 1000 = 86,400,000 ms; e.g. a file modified 23 hours ago is read,
					// one modified 25 hours ago is fetched again.
					if (currentTime - lastTimeModified < 24 * 3600 * 1000) { // a cached file younger than 24 hours is read instead of the URL
						try {
							Log.d("read promote from file");
							reader = new BufferedReader(new FileReader(file));
							// do reading, usually loop until end of file
							// reading
							StringBuilder sb = new StringBuilder();
							String line = reader.readLine();
							while (line != null) {
								sb.append(line + "\n");
								line = reader.readLine();
							}

							Content = sb.toString();

						} catch (Exception e) {
							// Marks the read as failed so the network fetch below runs.
							Error = "error";
							Log.d("read file exception");

						} finally {
							if (reader != null) {
								try {
									reader.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

			}
			// Reaches the network when the file is missing, older than a day, empty or unreadable.
			if (Content.isEmpty() || Error != null) {
				{
					try {
						Log.d("read promote from URLLLL");
						URL urll = new URL(url[0]);

						// Make the connection.
						URLConnection conn = urll.openConnection();
						// Send the request.
						conn.setDoOutput(true);
						// With doOutput set, getOutputStream turns an HTTP request into a POST;
						// the flush sends an empty body.
						OutputStreamWriter writer1 = new OutputStreamWriter(conn.getOutputStream());
						writer1.flush();
						// get the response.
						reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						StringBuilder sb = new StringBuilder();
						// read the results.
						String line = reader.readLine();
						while (line != null) {
							sb.append(line + "\n");
							line = reader.readLine();
						}

						Content = sb.toString();
						// Clears any error from the file read so a successful fetch is parsed.
						Error = null;

						// write content to a file
						FileOutputStream fos = mContext.openFileOutput(PROMOTE_FILE, Context.MODE_PRIVATE);
						Log.d("Writing from buffer to the new file.." + PROMOTE_FILE);
						PrintStream ps = new PrintStream(fos);
						// write Content to file:

						ps.print(Content);
						ps.flush();
						ps.close();
					} catch (Exception e) {
						Error = e.getMessage();
					} finally {
						try {
							// reader is null when the connection failed; the resulting exception
							// is swallowed here.
							reader.close();
						} catch (Exception ex) {
						}
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Each top-level array below is parsed in its own try, so a failure in one section
			// leaves the others intact.
			if (Error == null && Content != null) {
				Log.d("Success");
				// to get the data from json object here

				String OutputData = "";
				JSONObject jsonResponse;
				JSONObject jsonChildNode;
				try {
					/******
					 * Creates a new JSONObject with name/value mappings
					 * from the JSON string.
					 *******/
					jsonResponse = new JSONObject(Content);
					try {
						// optJSONArray returns null for a missing key, so absent sections are
						// skipped.
						JSONArray jsonMainNode = jsonResponse.optJSONArray("Promote");
						if (jsonMainNode != null) {
							/*********** Process each JSON Node ************/
							int lengthJsonArr = jsonMainNode.length();
							Log.d(lengthJsonArr + "");
							for (int i = 0; i < lengthJsonArr; i++) {
								/****** Get Object for each JSON node. ***********/
								Log.d(i + "");
								jsonChildNode = jsonMainNode.getJSONObject(i);

								/******* Fetch node values **********/
								String name = jsonChildNode.optString("name").toString();
								String des1 = jsonChildNode.optString("description").toString();
								String des2 = jsonChildNode.optString("description2").toString();
								String url = jsonChildNode.optString("URL").toString();

								OutputData += " Name \t\t    : " + name + " \n " + "Number \t\t: " + des1 + " \n " + "Time \t\t\t\t: " + des2 + " \n " + "Time \t\t\t\t: " + url + " \n "
										+ "--------------------------------------------------\n";

								Offer offer = new Offer(mContext, name, des1, des2, url);
								// Only the first offer whose isClicked is false is kept, and only
								// while none is set; e.g. clicked, new, new picks the second.
								if (mCurrentOffer == null && !offer.isClicked()) {
									mCurrentOffer = offer;
								}
							}

						}
					} catch (Exception ex) {
						Log.d(ex.getLocalizedMessage());
					}
					try {
						JSONArray jsonBannerNode = jsonResponse.optJSONArray("Banner");
						if (jsonBannerNode != null) {
							/*********** Process each JSON Node ************/
							int lengthJsonArr = jsonBannerNode.length();
							Log.d(lengthJsonArr + "");
							for (int i = 0; i < lengthJsonArr; i++) {
								/****** Get Object for each JSON node. ***********/
								Log.d(i + "");
								jsonChildNode = jsonBannerNode.getJSONObject(i);

								/******* Fetch node values **********/
								String name = jsonChildNode.optString("name").toString();
								String bannerText = jsonChildNode.optString("description").toString();
								String date_added = jsonChildNode.optString("description2").toString();
								String url = jsonChildNode.optString("URL").toString();

								Banner banner = new Banner(mContext, name, bannerText, url);
								listBanner.add(banner);

								OutputData += " Name \t\t    : " + name + " \n " + "Number \t\t: " + bannerText + " \n " + "Time \t\t\t\t: " + date_added + " \n " + "Time \t\t\t\t: " + url + " \n "
										+ "--------------------------------------------------\n";

							}
							Log.d(OutputData);

							// Labels the button that setBannerButton stored before banners
							// existed.
							if (mBannerButton != null)
								setBannerForButton(mBannerButton);

						}
					} catch (Exception ex) {
						Log.d(ex.getLocalizedMessage());
					}
					try {
						JSONArray jsonNotificationNode = jsonResponse.optJSONArray("Notification");
						if (jsonNotificationNode != null) {
							/*********** Process each JSON Node ************/
							int lengthJsonArr = jsonNotificationNode.length();
							Log.d(lengthJsonArr + "");
							for (int i = 0; i < lengthJsonArr; i++) {
								/****** Get Object for each JSON node. ***********/
								Log.d(i + "");
								jsonChildNode = jsonNotificationNode.getJSONObject(i);

								/******* Fetch node values **********/
								String name = jsonChildNode.optString("name").toString();
								String des1 = jsonChildNode.optString("description").toString();
								String des2 = jsonChildNode.optString("description2").toString();
								String url = jsonChildNode.optString("URL").toString();

								OutputData += " Name \t\t    : " + name + " \n " + "Number \t\t: " + des1 + " \n " + "Time \t\t\t\t: " + des2 + " \n " + "Time \t\t\t\t: " + url + " \n "
										+ "--------------------------------------------------\n";

								NotificationOffer notif = new NotificationOffer(mContext, name, des1, des2, url);
								// Same rule as offers: the first entry not yet clicked becomes
								// mCurrentNotification.
								if (mCurrentNotification == null && !notif.isClicked()) {
									mCurrentNotification = notif;
								}
							}

						}
					} catch (Exception ex) {
						Log.d(ex.getLocalizedMessage());
					}
					try {
						JSONArray jsonNotificationNode = jsonResponse.optJSONArray("AppMoved");
						if (jsonNotificationNode != null) {
							/*********** Process each JSON Node ************/
							int lengthJsonArr = jsonNotificationNode.length();
							Log.d(lengthJsonArr + "");
							for (int i = 0; i < lengthJsonArr; i++) {
								/****** Get Object for each JSON node. ***********/
								Log.d(i + "");
								jsonChildNode = jsonNotificationNode.getJSONObject(i);

								/******* Fetch node values **********/
								String url = jsonChildNode.optString("URL").toString();
								// Each entry replaces URLMoved and shows the dialog at once, so
								// several entries show one dialog each unless the package is
								// installed.
								URLMoved = url;
								OutputData += URLMoved + " \n " + "app moved url--------------------------------------------------\n";

								Log.d(OutputData);
								if (URLMoved != null)
									showAppMovedDialog();
							}

						}
					} catch (Exception ex) {
						Log.d(ex.getLocalizedMessage());
					}
					try {
						JSONArray jsonNotificationNode = jsonResponse.optJSONArray("ShowAds");
						if (jsonNotificationNode != null) {
							/*********** Process each JSON Node ************/
							int lengthJsonArr = jsonNotificationNode.length();
							Log.d(lengthJsonArr + "");
							for (int i = 0; i < lengthJsonArr; i++) {
								/****** Get Object for each JSON node. ***********/
								Log.d(i + "");
								jsonChildNode = jsonNotificationNode.getJSONObject(i);

								/******* Fetch node values **********/
								String s = jsonChildNode.optString("show").toString();
								Log.d("show value" + s);
								if (s != null) {
									try {
										// e.g. "5" sets five and stores "5"; a non-numeric value
										// such as "" throws, resets the count to 10 and leaves the
										// startapp and appnext flags unchanged, since they are
										// read after the parse.
										int numberAds = Integer.parseInt(s);
										numberToDisplayAds = numberAds;
										putPref(SHOW_OTHER_ADS, s, mContext);
										s = jsonChildNode.optString("startapp").toString();
										Log.d("startpp value" + s);
										// A substring test, so any value containing "no" disables
										// that network.
										if (s.contains("no"))
											startAppAd = false;

										s = jsonChildNode.optString("appnext").toString();
										Log.d("startpp value" + s);
										if (s.contains("no"))
											appNextAd = false;

									} catch (Exception ex) {
										Log.d(ex.getLocalizedMessage());
										numberToDisplayAds = 10;
										Log.d("exception get show more ads value");
									}

								}
							}
						}
					} catch (Exception ex) {
						Log.d(ex.getLocalizedMessage());
					}
				} catch (Exception e) {
					// Content that is not a JSON object lands here and leaves all state unchanged.
					Log.d("crash");
				}
			} else {
				Log.d("Error occur");
			}
		}

	}
}
