/*
 * Drives the promotion features through MainActivity: the banner and rate buttons on the second
 * tab, the rate and app-moved dialogs, the offer dialog on back, the 24-hour feed cache and which
 * download taps show ads. installStore registers an activity for market: links before each test,
 * so store intents resolve. startAndReadFeed starts the activity and waits until the feed file
 * exists and a banner or an offer has been read. Every button and dialog check relies on that
 * wait. Tests that need a particular feed write it first with cacheFeed. The feed that was read is
 * reached through the static MainActivity.offerDownload.
 */
package com.quabetia.promotion.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obdebex.vmt.R;
import com.obdebex.vmt.StandIn;
import com.obdebex.vmt.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	/**
	 * The store page of the app's own package, which the rate dialog, the rate button and the
	 * share text all use.
	 */
	private static final String STORE_PAGE = "market://details?id=com.obdebex.vmt";

	@Before
	public void installStore() throws Exception {
		StandIn.prepare();
		// The component only gives the filter below an activity to hang on. Its names are never
		// checked.
		ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit intents passed to startActivity always carry CATEGORY_DEFAULT, so a filter
		// without it would not match them.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
	}

	/**
	 * Puts a feed in the cache file that the promotion part reads for 24 hours.
	 */
	static File cacheFeed(String json, long age) throws Exception {
		File file = RuntimeEnvironment.getApplication().getFileStreamPath(OfferDownload.PROMOTE_FILE);
		Files.write(file.toPath(), json.getBytes("UTF-8"));
		// Backdates the file by age milliseconds, so the 24-hour check treats it as that old. For
		// example, 23 hours is 82,800,000 ms, under the 86,400,000 ms of a day.
		file.setLastModified(System.currentTimeMillis() - age);
		return file;
	}

	private static MainActivity startAndReadFeed() throws Exception {
		final MainActivity activity = StandIn.start().get();
		// Both conditions are needed. The file can exist before it has been parsed, and a feed may
		// hold banners but no offer, or the reverse.
		StandIn.waitFor(() -> RuntimeEnvironment.getApplication().getFileStreamPath(OfferDownload.PROMOTE_FILE).exists()
				&& (MainActivity.offerDownload.listBanner.size() > 0 || MainActivity.offerDownload.getCurrentOffer() != null));
		return activity;
	}

	private static Button button(MainActivity activity, int id) {
		// Tab 1 holds the promotion buttons; tab 0 holds the music search used by adsOnTaps.
		return (Button) StandIn.tab(activity, 1).findViewById(id);
	}

	private static AlertDialog latestDialog() {
		// Null when no dialog has been shown since the last reset.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theBannerButtonShowsTheFirstUnclickedBannerAndOpensItThenTheNextStartShowsTheNext() throws Exception {
		MainActivity activity = startAndReadFeed();
		Button banner = button(activity, R.id.promoteButton);
		assertEquals("Get Weather Now!", banner.getText().toString());
		banner.performClick();
		// Clicking opens the banner's store link and records the banner as clicked.
		assertEquals("market://details?id=com.example.weather", shadowOf(activity).getNextStartedActivity().getDataString());

		// The first banner is now marked, so a new start skips it and shows the second one.
		assertEquals("Take Notes!", button(startAndReadFeed(), R.id.promoteButton).getText().toString());
	}

	@Test
	public void theRateButtonOpensTheStorePageThenSharesTheApp() throws Exception {
		MainActivity activity = startAndReadFeed();
		button(activity, R.id.rateButton).performClick();
		// The first click rates: it opens the app's own store page.
		assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());

		activity = startAndReadFeed();
		Button rate = button(activity, R.id.rateButton);
		// Once the app has been rated, the button turns into a share button.
		assertEquals("Share!", rate.getText().toString());
		rate.performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The started intent is a chooser, and the share intent it offers is carried in
		// EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.share_subject) + " " + STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theRateDialogShowsFromTheSecondLaunchUntilTheAppIsRated() throws Exception {
		startAndReadFeed();
		// The first launch shows no rate dialog.
		assertNull(latestDialog());

		MainActivity activity = startAndReadFeed();
		AlertDialog rate = latestDialog();
		assertEquals(activity.getString(R.string.rate_encourage_string), shadowOf(rate).getMessage().toString());
		assertEquals(activity.getString(R.string.later_button), rate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Rating from the dialog records the app as rated, which is why the third launch below
		// shows nothing.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle();
		assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());

		// Clears the latest dialog, so the null check below is about the third launch only.
		ShadowAlertDialog.reset();
		startAndReadFeed();
		assertNull(latestDialog());
	}

	@Test
	public void anAppMovedEntryForAnAppThatIsNotInstalledShowsTheAppMovedDialog() throws Exception {
		// An age of 0 makes the feed fresh, so it is read as it is, and com.example.moved is not
		// installed here.
		cacheFeed("{\"AppMoved\": [{\"URL\": \"market://details?id=com.example.moved\"}]}", 0);
		final MainActivity activity = StandIn.start().get();
		// This feed has no banner and no offer, so the startAndReadFeed wait would never end.
		// Waiting for the dialog takes its place.
		StandIn.waitFor(() -> latestDialog() != null);
		AlertDialog moved = latestDialog();
		assertEquals(activity.getString(R.string.app_move_string), shadowOf(moved).getMessage().toString());
		assertEquals(activity.getString(R.string.upgrade_button), moved.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		moved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle();
		assertEquals("market://details?id=com.example.moved", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	private static AlertDialog pressBackOnAnOffer(MainActivity activity) {
		// With an unclicked offer, back asks first instead of finishing.
		activity.onBackPressed();
		AlertDialog offer = latestDialog();
		assertEquals("A free puzzle game for you.", shadowOf(offer).getMessage().toString());
		assertEquals("Puzzle Time", shadowOf(offer).getTitle().toString());
		return offer;
	}

	@Test
	public void backWithAnUnclickedOfferAsksAndEachButtonDoesWhatItSays() throws Exception {
		MainActivity activity = startAndReadFeed();
		pressBackOnAnOffer(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle();
		assertEquals("market://details?id=com.example.puzzle", shadowOf(activity).getNextStartedActivity().getDataString());
		// Taking the offer keeps the activity open and marks the offer, so the next back finishes
		// straight away.
		assertFalse(activity.isFinishing());
		assertTrue(MainActivity.offerDownload.getCurrentOffer().isClicked());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void remindLaterLeavesWithoutMarkingAndNoMarksAndLeaves() throws Exception {
		MainActivity activity = startAndReadFeed();
		// The neutral button finishes without marking the offer, so the offer is still current on
		// the next start.
		pressBackOnAnOffer(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		StandIn.idle();
		assertTrue(activity.isFinishing());
		assertFalse(MainActivity.offerDownload.getCurrentOffer().isClicked());

		activity = startAndReadFeed();
		// The negative button also finishes, and it removes the offer from later starts, as the
		// null check below shows.
		pressBackOnAnOffer(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StandIn.idle();
		assertTrue(activity.isFinishing());

		activity = startAndReadFeed();
		assertNull(MainActivity.offerDownload.getCurrentOffer());
		// With no current offer, back finishes without a dialog.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anOfferWhosePackageIsInstalledCountsAsClicked() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo("com.example.puzzle"));
		// The package is taken from the id in the market URL. With com.example.puzzle installed,
		// the offer counts as clicked even though it never was.
		Offer offer = new Offer(RuntimeEnvironment.getApplication(), "offer_puzzle", "", "", "market://details?id=com.example.puzzle");
		assertTrue(offer.isClicked());
		assertFalse(new Offer(RuntimeEnvironment.getApplication(), "other", "", "", "market://details?id=com.example.other").isClicked());
	}

	private static PackageInfo packageInfo(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		return info;
	}

	@Test
	public void theFeedFileIsReusedFor24HoursAndFetchedAgainAfter() throws Exception {
		String cached = "{\"Banner\": [{\"name\": \"banner_cached\", \"description\": \"Cached!\", \"URL\": \"market://details?id=c\"}]}";
		// 23 hours is 82,800,000 ms, under a day, so the cached banner is used and no fetch takes
		// place.
		cacheFeed(cached, 23 * 3600 * 1000L);
		assertEquals("Cached!", button(startAndReadFeed(), R.id.promoteButton).getText().toString());

		// 25 hours is 90,000,000 ms, over the 86,400,000 ms of a day, so the feed is fetched
		// again.
		File file = cacheFeed(cached, 25 * 3600 * 1000L);
		MainActivity activity = StandIn.start().get();
		// The stale file already exists with one banner, so the startAndReadFeed wait would pass
		// before the refetch. Two banners show that the server's feed has been read.
		StandIn.waitFor(() -> MainActivity.offerDownload.listBanner.size() == 2);
		assertEquals("Get Weather Now!", button(activity, R.id.promoteButton).getText().toString());
		// The fetched feed replaces the cached file.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("Take Notes!"));
	}

	@Test
	public void whenEveryBannerWasClickedTheLastOneIsShownAndABadShowAdsValueKeepsTheDefaults() throws Exception {
		cacheFeed("{\"Banner\": [{\"name\": \"b1\", \"description\": \"One\"}, {\"name\": \"b2\", \"description\": \"Two\"}],"
				+ " \"ShowAds\": [{\"show\": \"many\", \"startapp\": \"no\"}]}", 0);
		// Both banners are marked before the start, so no unclicked banner is left.
		new Banner(RuntimeEnvironment.getApplication(), "b1", "", "").setBannerClicked();
		new Banner(RuntimeEnvironment.getApplication(), "b2", "", "").setBannerClicked();
		MainActivity activity = startAndReadFeed();
		// With every banner clicked, the last one in the feed is shown.
		assertEquals("Two", button(activity, R.id.promoteButton).getText().toString());
		// show is not a number, so the count stays at its default of 10.
		assertEquals(10, MainActivity.offerDownload.numberToDisplayAd());
		// The startapp "no" is ignored along with the bad show value, so StartApp ads stay on.
		assertTrue(MainActivity.offerDownload.isDisplayStartapp());
	}

	/**
	 * Taps the download buttons of the first rows of a search, each row scrolled to the top, and
	 * returns the first word of each tap's toast.
	 */
	private static String adsOnTaps(MainActivity activity, int taps) throws Exception {
		// Searches clip on the music tab and waits for rows before tapping.
		View music = StandIn.tab(activity, 0);
		((EditText) music.findViewById(R.id.searchEditText)).setText("clip");
		music.findViewById(R.id.searchButton).performClick();
		final ListView list = (ListView) music.findViewById(R.id.musicListView);
		StandIn.waitFor(() -> list.getChildCount() > 0);
		StringBuilder ads = new StringBuilder();
		for (int i = 0; i < taps; i++) {
			// setSelection scrolls row i to the top, so getChildAt(0), which counts only the
			// visible rows, is row i.
			list.setSelection(i);
			StandIn.idle();
			// Counting toasts before the tap tells a new toast apart from an earlier one.
			int toasts = ShadowToast.shownToastCount();
			list.getChildAt(0).findViewById(R.id.downloadButton).performClick();
			ads.append(ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast().split(" ")[0] : "-").append(' ');
		}
		return ads.toString().trim();
	}

	@Test
	public void everyThirdTapShowsAStartAppAdUnlessTheFeedSaysNoThenAppnextAndStartAppTakeTurns() throws Exception {
		// With the default feed, the third and sixth taps show a StartApp ad.
		assertEquals("- - StartApp - - StartApp", adsOnTaps(startAndReadFeed(), 6));

		// show 5 changes the ad count, yet ads still come on taps 3 and 6. With startapp no and
		// appnext yes, the third tap shows Appnext and the sixth StartApp.
		cacheFeed("{\"ShowAds\": [{\"show\": \"5\", \"startapp\": \"no\", \"appnext\": \"yes\"}]}", 0);
		MainActivity activity = StandIn.start().get();
		// The default is true, so a false value shows that the new feed has been read.
		StandIn.waitFor(() -> !MainActivity.offerDownload.isDisplayStartapp());
		assertEquals(5, MainActivity.offerDownload.numberToDisplayAd());
		assertEquals("- - Appnext - - StartApp", adsOnTaps(activity, 6));
	}
}
