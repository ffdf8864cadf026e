/*
 * Checks the daily offer notification. An alarm, set at launch or on a boot broadcast, starts
 * NotificationOfferService, which posts the first unclicked offer from the feed. fireAlarm sends
 * the next scheduled alarm's PendingIntent and checks that it started that service. It then builds
 * and runs the service by hand and waits for one background task, because Robolectric only records
 * started services. Tapping the notification starts PromoteActivity, which opens the offer's store
 * link and finishes.
 */
package com.quabetia.promotion.promote.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obdebex.vmt.StandIn;
import com.quabetia.promotion.promote.OfferDownload;

import java.io.FileWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationOfferTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Fires the daily alarm and runs the service that it starts; returns the notifications posted.
	 */
	private ShadowNotificationManager fireAlarm() throws Exception {
		// Clears the services that are already recorded, so getNextStartedService returns the one
		// this alarm started.
		shadowOf(mApp).clearStartedServices();
		alarms().peekNextScheduledAlarm().operation.send();
		StandIn.idle();
		Intent service = shadowOf(mApp).getNextStartedService();
		assertEquals(NotificationOfferService.class.getName(), service.getComponent().getClassName());
		long ended = StandIn.endedTasks();
		// Runs onCreate, then onStartCommand with flags 0 and start id 1. The ended-task count
		// taken just before it lets the wait cover the service's one task.
		Robolectric.buildService(NotificationOfferService.class, service).create().startCommand(0, 1);
		StandIn.waitForTasks(ended, 1);
		return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void theAlarmPostsTheFirstUnclickedOfferWithTheStarAndTappingItOpensTheOffer() throws Exception {
		// The launch schedules the alarm that fireAlarm sends. Without a launch or a boot, no
		// alarm is scheduled.
		StandIn.launch();
		ShadowNotificationManager notifications = fireAlarm();
		Notification offer = notifications.getAllNotifications().get(0);
		assertEquals("Music Player", shadowOf(offer).getContentTitle().toString());
		assertEquals("Try the new music player.", shadowOf(offer).getContentText().toString());
		assertEquals(com.quabetia.promotion.R.drawable.star, offer.getSmallIcon().getResId());
		// Checks that the icon's resource is the drawable named star in the promotion resources.
		assertEquals("star", mApp.getResources().getResourceEntryName(com.quabetia.promotion.R.drawable.star));

		Intent tap = shadowOf(offer.contentIntent).getSavedIntent();
		ActivityController<PromoteActivity> promote = Robolectric.buildActivity(PromoteActivity.class, tap).setup();
		// PromoteActivity opens the link only after a delay, which 1300 ms of main-looper time
		// covers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals("market://details?id=com.example.player", shadowOf(promote.get()).getNextStartedActivity().getDataString());
		assertTrue(promote.get().isFinishing());

		((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		assertTrue(fireAlarm().getAllNotifications().isEmpty());
	}

	@Test
	public void eachDayTheNewOffersNotificationOpensThatOffer() throws Exception {
		// The boot broadcast schedules the alarm in place of a launch.
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		StandIn.idle();
		// A fresh cached feed, which the service reads instead of the server's.
		try (FileWriter feed = new FileWriter(mApp.getFileStreamPath(OfferDownload.PROMOTE_FILE))) {
			feed.write("{\"Notification\":[{\"name\":\"first\",\"description\":\"First\",\"URL\":\"market://details?id=first\"},"
					+ "{\"name\":\"second\",\"description\":\"Second\",\"URL\":\"market://details?id=second\"}]}");
		}
		// The first alarm posts the first offer. The second alarm moves on to the next one.
		fireAlarm();
		Notification second = fireAlarm().getAllNotifications().get(0);
		assertEquals("Second", shadowOf(second).getContentTitle().toString());
		// The tap intent carries the offer's link in the PROMOTE_URL extra.
		assertEquals("market://details?id=second", shadowOf(second.contentIntent).getSavedIntent().getStringExtra(PromoteActivity.PROMOTE_URL));
	}

	@Test
	public void aBootSetsTheAlarmAgain() throws Exception {
		// Nothing is scheduled before a boot.
		assertEquals(null, alarms().getNextScheduledAlarm());
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		StandIn.idle();
		assertEquals(NotificationOfferReceiver.class.getName(),
				shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}
}
