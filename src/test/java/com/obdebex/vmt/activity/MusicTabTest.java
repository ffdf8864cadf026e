/*
 * Tests the music tab, tab 0, against the StandIn server. The tests cover searching by button and
 * by the keyboard's search key, the no-result and connection-error texts, and loading the next
 * page with a retry row on failure. They also cover the quality dialog that plays a stream or
 * shows a link error, and downloading with its toasts and first-download guide. @Before launches a
 * fresh app for each test, and @After restarts the server for tests that stopped it. The helpers
 * wait through StandIn.waitFor, so background requests and their UI updates run before the
 * asserts.
 */
package com.obdebex.vmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.vmt.R;
import com.obdebex.vmt.StandIn;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicTabTest {
	private MainActivity mActivity;
	private View mTab;
	private ListView mList;

	@Before
	public void launch() throws Exception {
		mActivity = StandIn.launch().get();
		mTab = StandIn.tab(mActivity, 0);
		mList = (ListView) mTab.findViewById(R.id.musicListView);
	}

	@After
	public void restartServer() throws Exception {
		StandIn.startServer();
	}

	/**
	 * Only sets the text; the search button is enabled by the tab reacting to the change, as the
	 * first test checks.
	 */
	private void type(String keyword) {
		((EditText) mTab.findViewById(R.id.searchEditText)).setText(keyword);
	}

	private TextView status() {
		return (TextView) mTab.findViewById(R.id.statusTextView);
	}

	/**
	 * Searches with the button and waits until the list holds that many rows.
	 */
	private void search(String keyword, final int rows) throws Exception {
		type(keyword);
		mTab.findViewById(R.id.searchButton).performClick();
		// The adapter count may include an extra row for the next page. The child check also waits
		// until at least one row has been laid out.
		StandIn.waitFor(() -> mList.getAdapter().getCount() >= rows && mList.getChildCount() > 0);
	}

	private String rowTitle(int position) {
		return ((TextView) mList.getChildAt(position).findViewById(R.id.songTitle)).getText().toString();
	}

	/**
	 * Clicking a row opens the quality dialog, which loads the links in the background. Loading
	 * ends on success and on failure alike, so waiting for loadingContainer to become GONE covers
	 * both.
	 */
	private AlertDialog qualityDialogOfRow(int position) throws Exception {
		mList.performItemClick(mList.getChildAt(position), position, 0);
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		StandIn.waitFor(() -> dialog.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
		return dialog;
	}

	@Test
	public void searchListsTitlesAndDurationsAndTheButtonIsOffWhileTheFieldIsEmpty() throws Exception {
		View searchButton = mTab.findViewById(R.id.searchButton);
		assertFalse(searchButton.isEnabled());
		type("city");
		assertTrue(searchButton.isEnabled());

		search("city", 1);
		assertEquals("city walk", rowTitle(0));
		// 93 seconds is shown as minutes and seconds: 1 minute 33 seconds gives 01:33.
		assertEquals("01:33", ((TextView) mList.getChildAt(0).findViewById(R.id.songDuration)).getText().toString());
		assertEquals(1, mList.getAdapter().getCount());
	}

	@Test
	public void theKeyboardsSearchKeySearchesAndNoMatchShowsNoResult() throws Exception {
		type("volcano");
		((EditText) mTab.findViewById(R.id.searchEditText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandIn.waitFor(() -> status().getVisibility() == View.VISIBLE);
		assertEquals(mActivity.getString(R.string.no_result), status().getText().toString());
	}

	@Test
	public void aServerThatCantBeReachedShowsTheErrorText() throws Exception {
		StandIn.stopServer();
		type("city");
		mTab.findViewById(R.id.searchButton).performClick();
		StandIn.waitFor(() -> status().getVisibility() == View.VISIBLE);
		// The tab shows this literal text, not a string resource.
		assertEquals("Cannot connect to server!", status().getText().toString());
		// The button is usable again after the failure, so the user can search once more.
		assertTrue(mTab.findViewById(R.id.searchButton).isEnabled());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageAndAFailureShowsARetryRow() throws Exception {
		// 21 rows are the first 20 results plus the extra row for the next page.
		search("nature", 21);

		StandIn.stopServer();
		mList.setSelection(20);
		// Stopping the server before scrolling makes the next-page request fail, which puts an
		// error row with errorTextView inside the list.
		StandIn.waitFor(() -> mList.findViewById(R.id.errorTextView) != null);
		assertEquals("Cannot connect to server!", ((TextView) mList.findViewById(R.id.errorTextView)).getText().toString());

		StandIn.startServer();
		mList.findViewById(R.id.retryButton).performClick();
		// After the retry the adapter holds 24 rows, and scrolling to the last shows "nature trail
		// 04".
		StandIn.waitFor(() -> mList.getAdapter().getCount() == 24);
		mList.setSelection(23);
		StandIn.idle();
		assertEquals("nature trail 04", rowTitle(mList.getChildCount() - 1));
	}

	@Test
	public void playingARowOpensTheChosenQualitysStream() throws Exception {
		search("nature clip 01", 1);

		AlertDialog dialog = qualityDialogOfRow(0);
		ListView qualities = (ListView) dialog.findViewById(R.id.videoQualityList);
		assertEquals(3, qualities.getAdapter().getCount());
		assertEquals("360p - MP4", qualities.getAdapter().getItem(0).toString());
		// Passes a null view; the dialog's list acts on the position, here the first quality, 360p
		// - MP4.
		qualities.performItemClick(null, 0, 0);

		Intent play = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		// The started intent opens the stream URL served under the server's media path.
		assertEquals(StandIn.serverUrl() + "media/nature_clip_01.mp4", play.getDataString());
	}

	@Test
	public void aLinkFailureShowsTheDialogsErrorText() throws Exception {
		search("city", 1);
		// Stopped after the search, so only the link request of the dialog fails.
		StandIn.stopServer();

		AlertDialog dialog = qualityDialogOfRow(0);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.statusTextView).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.videoQualityList).getVisibility());
	}

	@Test
	public void downloadingWritesTheFileAndSaysAddedThenAlreadyAddedWithTheGuideUntilOk() throws Exception {
		search("city", 1);

		downloadRowInQuality(0, 0);
		assertEquals(mActivity.getString(R.string.add_to_downloads, "city walk"), ShadowToast.getTextOfLatestToast());
		AlertDialog guide = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The guide names the folder from Preferences.getDownloadFolder, which is Download/Videos
		// here.
		assertEquals(mActivity.getString(R.string.first_download_guide, "Download/Videos"), shadowOf(guide).getMessage().toString());

		final File file = new File(Environment.getExternalStorageDirectory(), "Download/Videos/city_walk.mp4");
		// Waits until the written file is as long as the server's source file, so the whole
		// transfer has ended.
		StandIn.waitFor(() -> file.length() == new File(StandIn.DATA, "city_walk.mp4").length());

		Thread.sleep(1000);
		// The same quality again is refused as already added. The guide appears again because it
		// has not been confirmed yet.
		downloadRowInQuality(0, 0);
		assertEquals(mActivity.getString(R.string.already_added_to_downloads), ShadowToast.getTextOfLatestToast());
		AlertDialog secondGuide = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(shadowOf(guide).getMessage(), shadowOf(secondGuide).getMessage());
		// Pressing OK on the guide ends it; the later download in another quality shows no guide.
		secondGuide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle();

		Thread.sleep(1000);
		// Quality index 1 is a different quality, so it counts as a new download and the added
		// toast returns.
		downloadRowInQuality(0, 1);
		assertEquals(mActivity.getString(R.string.add_to_downloads, "city walk"), ShadowToast.getTextOfLatestToast());
		// The latest dialog is the quality dialog: no guide came after it.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.videoQualityList));
	}

	/**
	 * The download button opens the quality dialog. The helper waits until its list is visible and
	 * filled, clicks that quality index, then idles so the toast and any guide dialog appear.
	 */
	private void downloadRowInQuality(int row, int quality) throws Exception {
		mList.getChildAt(row).findViewById(R.id.downloadButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		final ListView qualities = (ListView) dialog.findViewById(R.id.videoQualityList);
		StandIn.waitFor(() -> qualities.getVisibility() == View.VISIBLE && qualities.getAdapter().getCount() > 0);
		qualities.performItemClick(null, quality, 0);
		StandIn.idle();
	}
}
