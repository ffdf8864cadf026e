/*
 * Turns every broadcast it receives into a start of NotificationOfferService, so each delivery
 * triggers one fetch-and-notify run of that service.
 */
package com.quabetia.promotion.promote.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdebex.vmt.util.Log;

public class NotificationOfferReceiver extends BroadcastReceiver {


	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Notification offer Broast cast received");
		Intent myIntent = new Intent(context, NotificationOfferService.class);
		context.startService(myIntent);
	}

}
