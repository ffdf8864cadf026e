/*
 * Tests the library tab, the list on tab 2. The tests cover which statuses it shows and in what
 * order, the view intents a row click or its play button starts, the long-press menu's delete and
 * clear items, and a long press held by touch that must not also play. @Before resets the table
 * and starts the server. Each test adds its songs before calling start so the first load sees
 * them. Rows are read through getChildAt, so positions are laid-out rows.
 */
package com.obdebex.vmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.vmt.R;
import com.obdebex.vmt.StandIn;
import com.obdebex.vmt.controller.ControllerFactory;
import com.obdebex.vmt.entity.SongEntity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTabTest {
	private MainActivity mActivity;
	private ListView mList;

	@Before
	public void prepare() throws Exception {
		StandIn.prepare();
	}

	private void start() throws Exception {
		mActivity = StandIn.start().get();
		mList = (ListView) StandIn.tab(mActivity, 2).findViewById(R.id.musicListView);
	}

	private String title(int position) {
		return ((TextView) mList.getChildAt(position).findViewById(R.id.songTitle)).getText().toString();
	}

	/**
	 * Calls the long-click listener directly instead of touching the row. It then clicks the menu
	 * item at that index in the newest dialog; the tests use 0 to delete one song and 1 to clear
	 * the library.
	 */
	private void longPressAndChoose(int position, int item) {
		mList.getOnItemLongClickListener().onItemLongClick(mList, mList.getChildAt(position), position, 0);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
	}

	@Test
	public void listsFinishedAndArchivedNewestFirstAndARowOrItsPlayButtonOpensTheFile() throws Exception {
		DownloadTabTest.addSongs(1, SongEntity.STATUS_DOWNLOADED);
		DownloadTabTest.addSongs(1, SongEntity.STATUS_ERROR);
		// This gives four songs: a downloaded "song 1", an error "song 1", and archived "song 1"
		// and "song 2". The error song is left out, so the library shows song 2, then the archived
		// song 1, then the downloaded song 1.
		DownloadTabTest.addSongs(2, SongEntity.STATUS_ARCHIVED);
		start();
		assertEquals(3, mList.getCount());
		assertEquals("song 2", title(0));

		// Position 2 is the oldest row, the downloaded song 1, so the intent carries song_1.mp4.
		mList.performItemClick(mList.getChildAt(2), 2, 0);
		Intent play = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals("/sdcard/Download/Videos/song_1.mp4", play.getDataString());

		// Row 0 is song 2, so its play button opens song_2.mp4 and clicking the button does the
		// same as clicking the row.
		mList.getChildAt(0).findViewById(R.id.playButton).performClick();
		assertEquals("/sdcard/Download/Videos/song_2.mp4", shadowOf(mActivity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aLongPressDeletesTheSongOrClearsTheLibraryButNotRunningOrFailedDownloads() throws Exception {
		DownloadTabTest.addSongs(3, SongEntity.STATUS_DOWNLOADED);
		DownloadTabTest.addSongs(1, SongEntity.STATUS_ERROR);
		start();

		// Newest first, the rows are song 3, song 2 and song 1, so deleting row 1 removes song 2
		// and leaves song 1 at row 1.
		longPressAndChoose(1, 0);
		// The list asks once more for a page in the background before it settles.
		StandIn.waitFor(() -> mList.getCount() == 2);
		assertEquals("song 1", title(1));

		longPressAndChoose(0, 1);
		StandIn.waitFor(() -> mList.getCount() == 0);
		// The error song added last is not in the library, so clearing leaves it as the one
		// remaining download.
		assertEquals(1, ControllerFactory.getDownloadController().getDownloadCount());
	}

	@Test
	public void aLongPressHeldOnARowOpensTheMenuWithoutPlayingTheSong() throws Exception {
		DownloadTabTest.addSongs(1, SongEntity.STATUS_DOWNLOADED);
		start();
		View row = mList.getChildAt(0);
		// Touches the middle of the first row, in list coordinates.
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		mList.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the looper clock by twice the long-press timeout while the finger is down, so
		// the long press fires before the release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		mList.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		StandIn.idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The release that follows the long press must not count as a click, so no activity is
		// started.
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void moreThanTwentySongsPageInAsTheListScrolls() throws Exception {
		DownloadTabTest.addSongs(25, SongEntity.STATUS_ARCHIVED);
		start();
		// 20 songs plus the extra row for the next page; scrolling to it loads the other 5.
		assertEquals(21, mList.getCount());
		mList.setSelection(20);
		StandIn.waitFor(() -> mList.getCount() == 25);
	}
}
