/*
 * Fetches a JSON list of promotional offers and posts a notification for the first one not yet
 * clicked. onStartCommand reads the promote URL from OfferDownload's preferences and runs a
 * LongOperation task. The task's background step reads a cached copy of the JSON from private
 * storage when that file is under a day old; otherwise it downloads the JSON and rewrites the
 * cache. onPostExecute then parses the "Notification" array, builds a NotificationOffer for each
 * entry, calls notifyNow for the first unclicked one, marks it clicked and stops the service.
 */
package com.quabetia.promotion.promote.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.quabetia.promotion.promote.NotificationOffer;
import com.quabetia.promotion.promote.OfferDownload;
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

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOfferService extends Service {

	public static String SAVED_NOTIFICATION_KEY = "notification_object";
	private static String PLAYSTORE_URL = "https://play.google.com/store/apps/details?id=";
	private static String REMOTE_URL = "http://www.whatsapp.com/android/";
	String mUrl = "";
	/**
	 * Holds the offer already posted by this service instance; once it is set, later entries in
	 * the list are parsed but not posted.
	 */
	NotificationOffer mCurrentNotification;
	
	ArrayList<NotificationOffer>  listNotification = new ArrayList<NotificationOffer>();
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("Start servive promotion");
		String promoteURL = OfferDownload.getPref(OfferDownload.PROMOE_URL, this);
		new LongOperation().execute(promoteURL);
		// With START_NOT_STICKY, if the process is killed before stopSelf runs, the system does
		// not recreate the service, so a lost run waits for the next explicit start.
		return START_NOT_STICKY;
	}

	private class LongOperation extends AsyncTask<String, Void, Void> {

		// Required initialization

		private final HttpClient Client = new DefaultHttpClient();
		/**
		 * Content starts empty so that the download branch runs when no fresh cache was read; a
		 * non-null Error means the last attempt failed and tells onPostExecute to skip parsing.
		 */
		private String Content = "";
		private String Error = null;

		@Override
		protected Void doInBackground(String... name) {
			// Call long running operations here (perform background computation)
			// NOTE: Don't call UI Element here.

			String url = name[0];

			// read file from storage first, if it is less than a day old
			File promoteFile = getFileStreamPath(OfferDownload.PROMOTE_FILE);

			if (promoteFile.exists()) {
	            long lastModified = promoteFile.lastModified();
	            Date now = new Date();
	            long milisec = now.getTime() - lastModified;
	            // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. A file modified 3 hours
	            // ago (10,800,000 ms) is read from storage; one modified 25 hours ago is ignored
	            // and downloaded again.
	            if (milisec < 24 * 60 * 60 * 1000) {
					BufferedReader reader1 = null;
					try {
						Log.d("read promote from file");
						reader1 = new BufferedReader(new FileReader(promoteFile));
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader1.readLine()) != null) {
							// readLine strips the line terminators, so each one is added back to
							// keep the text as it was stored.
							sb.append(line + "\n");
						}
						Content = sb.toString();
					} catch (Exception e1) {
						// Setting Error forces the download below, even if some lines were already
						// read into the builder.
						Error = "error";
						Log.d("read file exception");
					} finally {
						try {
							if (reader1 != null)
								reader1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
	            }
			}
			
			// The download runs when the cache is missing, older than a day, unreadable or empty.
			if (Content.isEmpty() || Error != null) {
				BufferedReader reader = null;
				try {
					Log.d("read promote from URLLLL");
					URL promoteApi = new URL(url);
					URLConnection promoteConnection = promoteApi.openConnection();
					// Enabling output and opening the output stream makes an HTTP connection send
					// a POST with an empty body instead of a GET.
					promoteConnection.setDoOutput(true);
					OutputStreamWriter out = new OutputStreamWriter(promoteConnection.getOutputStream());
					out.flush();
					reader = new BufferedReader(new InputStreamReader(promoteConnection.getInputStream()) );
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					Content = sb.toString();
					// Clears any error left by a failed cache read, so onPostExecute parses the
					// downloaded text.
					Error = null;
					
					// write to file
					FileOutputStream out_file = openFileOutput(OfferDownload.PROMOTE_FILE, Context.MODE_PRIVATE);
					// The cache is rewritten only after the whole response has been read, so a
					// failed download leaves the earlier file in place. MODE_PRIVATE replaces the
					// file's previous contents.
					Log.d("Writing from buffer to the new file.." + OfferDownload.PROMOTE_FILE);
					PrintStream p = new PrintStream(out_file);
					p.print(Content);
					p.flush();
					p.close();
				} catch (Exception e) {
					// Any failure here, such as a malformed URL or an IO error, leaves Error
					// non-null, so onPostExecute only logs the error.
					Error = e.getMessage();
				} finally {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			// NOTE: You can call UI Element here.

			Log.d(Content);
			if (Error != null) {
				Log.d("Error occur");
			} else {
				Log.d("Success");
				String OutputData = "";
				
				JSONObject nNode;
				if (Content != null) {
					try {
						nNode = new JSONObject(Content);
						// optJSONArray gives null when the key is absent or is not an array. That
						// counts as zero offers, so the loop never runs.
						JSONArray jsonNotificationNode  = nNode.optJSONArray("Notification");
						int lengthJsonArr = jsonNotificationNode == null ? 0 : jsonNotificationNode.length();  
						Log.d(String.valueOf(lengthJsonArr));
						for(int i=0; i < lengthJsonArr; i++){
							Log.d(String.valueOf(i));
							// getJSONObject throws a JSONException for a non-object entry, which
							// ends the loop and skips every remaining offer.
							JSONObject jsonChildNode = jsonNotificationNode.getJSONObject(i);
							// optString returns an empty string for a missing key, so an entry
							// with absent fields still produces a NotificationOffer.
							String name = jsonChildNode.optString("name").toString();
							String des1 = jsonChildNode.optString("description").toString();
							String des2 = jsonChildNode.optString("description2").toString();
							String url = jsonChildNode.optString("URL").toString();
							// OutputData builds up text across the iterations and is used only for
							// the log line below.
							OutputData += " Name \t\t    : " + name + " \n "
									+ "Number \t\t: " + des1 + " \n "
									+ "Time \t\t\t\t: " + des2 + " \n "
									+ "Time \t\t\t\t: " + url + " \n "
									+"--------------------------------------------------\n";
							
							Log.d(OutputData);
							
							// show only the first offer that was not clicked yet
							NotificationOffer notif = new NotificationOffer(NotificationOfferService.this, name , des1 , des2 , url);
							// Example: with three entries where the first reports isClicked and
							// the second does not, the second is posted and marked. The third is
							// still constructed but not posted, because mCurrentNotification is
							// already set.
							if(mCurrentNotification == null && !notif.isClicked()){
								mCurrentNotification = notif;
								notifyNow(mCurrentNotification.getOfferDes1(), mCurrentNotification.getOfferDes2(), mCurrentNotification.getOfferUrl());
								// The offer is marked as clicked as soon as it is posted, not when
								// the user taps the notification.
								mCurrentNotification.setOfferClicked();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Whether or not an offer was posted, the service's work is done.
			NotificationOfferService.this.stopSelf();//close service
		}
	}

	/**
	 * Posts a notification whose tap opens the URL directly with ACTION_VIEW, without vibration or
	 * light settings. The task itself calls notifyNow instead.
	 */
	private void notifyNow2(String des1, String des2, String url)
	{	
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);


		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		        .setSmallIcon(com.quabetia.promotion.R.drawable.star)
		        .setContentTitle(des1)
		        .setContentText(des2)
		        .setContentIntent(pIntent);
		
		NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// mNotificationId is a unique integer your app uses to identify the
		// notification. For example, to cancel the notification, you can pass its ID
		// number to NotificationManager.cancel().
		int  mNotificationId  = 0;
		// Builds the notification and issues it.
		
		Notification notf = mBuilder.build();
		// FLAG_AUTO_CANCEL makes the notification disappear after selecting it
		notf.flags |= Notification.FLAG_AUTO_CANCEL;
		
		mNotificationManager.notify(mNotificationId, notf);
	}
	
	/**
	 * Posts the offer notification so that a tap launches PromoteActivity with the offer URL as an
	 * extra. It vibrates only in daytime hours, blinks the LED blue and disappears once tapped.
	 */
	private void notifyNow(String des1, String des2, String url)
	{	
		Log.d("notify now ");
		Intent intent = new Intent(NotificationOfferService.this, PromoteActivity.class);
		intent.putExtra(PromoteActivity.PROMOTE_URL, url);
		// The intent matches the earlier offer's, so its extra is updated to this offer's URL.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		        .setSmallIcon(com.quabetia.promotion.R.drawable.star)
		        .setContentTitle(des1)
		        .setContentText(des2)
		        .setContentIntent(pIntent);
		
		NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// mNotificationId is a unique integer your app uses to identify the
		// notification. For example, to cancel the notification, you can pass its ID
		// number to NotificationManager.cancel().
		int  mNotificationId  = 0;
		// Builds the notification and issues it.
		
		Notification notf = mBuilder.build();
		// Vibrate only during the day
        int hour =  Calendar.getInstance().get(Calendar.HOUR_OF_DAY) ;
        // The test covers hours 9 through 21. For example, 8:30 gives hour 8 and no vibration,
        // while 21:45 gives hour 21 and vibrates.
        if(hour > 8 && hour < 22){

            // Vibrate
            notf.vibrate = new long[] { 1000, 1000, 1000, 1000, 1000 };

        }

        notf.ledARGB = Color.BLUE;
        // This assignment replaces any flags set by the builder. AUTO_CANCEL is OR'd in below, so
        // the notification ends with exactly these two flags.
        notf.flags = Notification.FLAG_SHOW_LIGHTS;

        //Set the notification LED blinking
        notf.ledOnMS = 100;
        // 100 ms on and 100 ms off gives a fast blink.
        notf.ledOffMS = 100;
		
		// FLAG_AUTO_CANCEL makes the notification disappear after selecting it
		notf.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// The id is always 0, so each new offer replaces the previous offer notification instead
		// of adding another one.
		mNotificationManager.notify(mNotificationId, notf);
	}

}
