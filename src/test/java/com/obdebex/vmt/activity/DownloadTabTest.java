/*
 * Tests the download tab, the list on tab 1, against the StandIn server. The tests cover a running
 * download's progress and deletion, a deletion that frees the queue for the next download, and a
 * failed download that is retried and then archived. They also cover a download left marked as
 * running, and paging of long lists. Each test resets the table, may add songs, then calls start,
 * which sets mList. Some tests stop the server, so @After starts it again for the tests that
 * follow.
 */
package com.obdebex.vmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdebex.vmt.R;
import com.obdebex.vmt.StandIn;
import com.obdebex.vmt.controller.ControllerFactory;
import com.obdebex.vmt.controller.DownloadController;
import com.obdebex.vmt.db.DataHandler;
import com.obdebex.vmt.entity.SongEntity;
import com.obdebex.vmt.entity.SongEntity.VideoQuality;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTabTest {
	/**
	 * Set by start; row reads getChildAt, so positions count laid-out rows, not adapter positions.
	 */
	private ListView mList;

	@After
	public void restartServer() throws Exception {
		StandIn.startServer();
	}

	private void start() throws Exception {
		mList = (ListView) StandIn.tab(StandIn.start().get(), 1).findViewById(R.id.musicListView);
	}

	private View row(int position, int id) {
		return mList.getChildAt(position).findViewById(id);
	}

	/**
	 * Builds a remote song with duration 93 and id city_walk. It asks the download controller for
	 * its direct link so the song can be downloaded afterwards.
	 */
	private static SongEntity cityWalk() {
		SongEntity song = new SongEntity(SongEntity.TYPE_REMOTE, "city walk", 93, "city_walk", "", null);
		ControllerFactory.getDownloadController().getDirectLink(song);
		return song;
	}

	/**
	 * Adds songs to the table as earlier downloads left them.
	 */
	static void addSongs(int count, int status) {
		DataHandler dataHandler = DataHandler.getInstance(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= count; i++) {
			SongEntity song = dataHandler.addNewSong("song " + i, 60, "http://localhost/" + i, "id" + i, "", status);
			song.setLocalPath("/sdcard/Download/Videos/song_" + i + ".mp4");
			dataHandler.updateSong(song.getId(), song);
		}
	}

	@Test
	public void aRunningDownloadShowsItsProgressAndDeleteCancelsItAndRemovesRowAndFile() throws Exception {
		StandIn.prepare();
		start();
		DownloadController controller = ControllerFactory.getDownloadController();
		SongEntity song = cityWalk();
		// Downloads run one at a time: this task holds the next one back until the row is shown.
		final CountDownLatch gate = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					gate.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		// Queued behind the gate task, so it cannot start yet and the row shows its initial state.
		controller.downloadSong(song, VideoQuality.p360mp4);
		StandIn.idle();
		ProgressBar progressBar = (ProgressBar) row(0, R.id.progressBar);
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		// Progress is 0 because the download has not begun while the gate holds the queue.
		assertEquals(0, progressBar.getProgress());

		// Snapshot taken before the gate opens, so the wait below counts two tasks: the gate task
		// and the download.
		long ended = StandIn.endedTasks();
		gate.countDown();
		// Waits for the download's background work without running what it posts to the UI thread.
		for (long end = System.currentTimeMillis() + 10000; StandIn.endedTasks() < ended + 2; Thread.sleep(20)) {
			// Fails the test after 10 seconds; the loop does not idle the main looper, so progress
			// updates stay queued.
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
		// Runs queued UI tasks one by one, at most 20, and stops at 100. The final progress is
		// then seen before later posted work, such as a list reload, replaces the row.
		for (int i = 0; i < 20 && progressBar.getProgress() < 100; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(100, progressBar.getProgress());
		assertEquals(View.VISIBLE, row(0, R.id.deleteButton).getVisibility());
		assertEquals(View.GONE, row(0, R.id.okButton).getVisibility());
		// The path is read before the delete, because the row and its record are gone afterwards.
		File file = new File(controller.getDownloadList(0, 1).get(0).getLocalPath());

		row(0, R.id.deleteButton).performClick();
		// Emptied, the list asks once more for a page in the background, then shows no row.
		StandIn.waitFor(() -> mList.getCount() == 0);
		assertFalse(file.exists());
		assertEquals(0, controller.getLibraryCount());
	}

	@Test
	public void deletingARunningDownloadStopsItSoTheNextDownloadRuns() throws Exception {
		// Serves a 10 MB file slowly, in a hundred seconds or more.
		HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		slow.createContext("/", exchange -> {
			// The declared length is 10,000,000 bytes: 200,000 sent at once, then 9,800 writes of
			// 1,000 bytes each with 10 ms pauses. The pauses alone take 98 seconds.
			exchange.sendResponseHeaders(200, 10000000);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(new byte[200000]);
				for (int i = 0; i < 9800; i++) {
					Thread.sleep(10);
					body.write(new byte[1000]);
					body.flush();
				}
			} catch (InterruptedException e) {
			}
		});
		// A cached pool keeps the sleeping handler from holding up other requests to this server.
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		try {
			StandIn.prepare();
			start();
			DownloadController controller = ControllerFactory.getDownloadController();
			SongEntity song = new SongEntity(SongEntity.TYPE_REMOTE, "slow", 100, "slow", "", null);
			// The download URL is set directly, so no stream links are fetched for this song and
			// downloadSong is passed no quality.
			song.setDownloadUrl("http://localhost:" + slow.getAddress().getPort() + "/slow.mp4");
			controller.downloadSong(song, null);
			// Waits for some progress so the delete hits a download that is really transferring.
			StandIn.waitFor(() -> ((ProgressBar) row(0, R.id.progressBar)).getProgress() > 0);

			row(0, R.id.deleteButton).performClick();
			// Downloads run one at a time, so this one runs only once the deleted one has stopped.
			controller.downloadSong(cityWalk(), VideoQuality.p360mp4);
			// The library count reaches 1 only when city walk finishes, which needs the slow
			// download to have stopped first.
			StandIn.waitFor(() -> controller.getLibraryCount() == 1);
		} finally {
			// stop(0) closes the server without waiting for the handler still writing.
			slow.stop(0);
		}
	}

	@Test
	public void aFailedDownloadShowsTheErrorAndRetryDownloadsItThenOkArchivesIt() throws Exception {
		StandIn.prepare();
		start();
		DownloadController controller = ControllerFactory.getDownloadController();
		SongEntity song = cityWalk();
		// Stopped after cityWalk got its link, so only the file transfer fails.
		StandIn.stopServer();
		controller.downloadSong(song, VideoQuality.p360mp4);
		StandIn.waitFor(() -> row(0, R.id.retryButton).getVisibility() == View.VISIBLE);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_download_song), ((TextView) row(0, R.id.statusTextView)).getText().toString());

		// Restarted before the retry, so the second attempt can reach the media file.
		StandIn.startServer();
		row(0, R.id.retryButton).performClick();
		StandIn.waitFor(() -> row(0, R.id.okButton).getVisibility() == View.VISIBLE);
		assertEquals(1, controller.getLibraryCount());

		row(0, R.id.okButton).performClick();
		StandIn.waitFor(() -> mList.getCount() == 0);
		// OK removes the row from the download list but the song stays in the library, so the
		// count is still 1.
		assertEquals(1, controller.getLibraryCount());
	}

	@Test
	public void aDownloadLeftRunningWithNoTaskShowsAsFailed() throws Exception {
		StandIn.prepare();
		// The song is marked as downloading but no task exists for it, as after the process ended
		// mid-download; start must turn it into an error row.
		addSongs(1, SongEntity.STATUS_DOWNLOADING);
		start();
		assertEquals(View.VISIBLE, row(0, R.id.retryButton).getVisibility());
		assertEquals(SongEntity.STATUS_ERROR, ControllerFactory.getDownloadController().getDownloadList(0, 1).get(0).getStatus());
	}

	@Test
	public void moreThanTwentyDownloadsPageInAsTheListScrolls() throws Exception {
		StandIn.prepare();
		addSongs(25, SongEntity.STATUS_DOWNLOADED);
		start();
		// 21 is the first page of 20 songs plus one extra row at the end for the next page.
		assertEquals(21, mList.getCount());
		mList.setSelection(20);
		// Scrolling to the extra row loads the remaining 5, leaving 25 rows and no extra row.
		StandIn.waitFor(() -> mList.getCount() == 25);
		mList.setSelection(24);
		StandIn.idle();
		// Rows are newest first, so the last row is the first song added.
		assertEquals("song 1", ((TextView) row(mList.getChildCount() - 1, R.id.songTitle)).getText().toString());
	}
}
