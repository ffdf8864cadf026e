/*
 * Logs the broadcast it receives, keeps the received context in a field and passes that context to
 * OfferDownload.setupNotificationServiceOnBooted, which does the actual setup.
 */
package com.quabetia.promotion.promote.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabetia.promotion.promote.OfferDownload;
import com.obdebex.vmt.util.Log;

/**
 * When the phone boots this sets up the notification offer service again.
 */
public class NotificationBootReceiver extends BroadcastReceiver {

	Context context;
	public static final int REQUEST_CODE = 1001;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("boot completed notification receiverd");
		this.context = context;

		OfferDownload.setupNotificationServiceOnBooted(context);
	}

}
