/*
 * Checks the app's startup in one launch. It verifies the three tab titles and their order, and
 * the rate and promote buttons on the download tab. It also checks that MusicService was started
 * and that an alarm was scheduled whose PendingIntent targets NotificationOfferReceiver.
 * collectTexts gathers tab labels by walking the title strip's views.
 */
package com.obdebex.vmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdebex.vmt.activity.MainActivity;
import com.quabetia.promotion.promote.notification.NotificationOfferReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsThreeTabsAndThePromotionButtonsStartsTheMusicServiceAndSetsTheDailyAlarm() throws Exception {
		MainActivity activity = StandIn.launch().get();

		List<String> tabs = new ArrayList<String>();
		// Every TextView under the title strip is collected in layout order, so the comparison
		// holds only if the strip contains nothing but the tab labels.
		collectTexts(activity.findViewById(R.id.titles), tabs);
		assertEquals(Arrays.asList(activity.getString(R.string.title_music), activity.getString(R.string.title_download),
				activity.getString(R.string.title_library)), tabs);

		View downloadTab = StandIn.tab(activity, 1);
		assertEquals(activity.getString(R.string.rate_button), ((Button) downloadTab.findViewById(R.id.rateButton)).getText().toString());
		assertTrue(downloadTab.findViewById(R.id.promoteButton) instanceof Button);

		// getNextStartedService returns the oldest recorded service start, so MusicService must be
		// the first service the launch started.
		assertEquals(MusicService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertEquals(NotificationOfferReceiver.class.getName(),
				shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * Depth-first, so texts come out in child order. TextView subclasses such as Button count as
	 * text, and invisible views are included too.
	 */
	static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
