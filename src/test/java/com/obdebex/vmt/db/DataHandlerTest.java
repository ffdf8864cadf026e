/*
 * Tests which songs DataHandler counts and lists as downloads and as library, their order and
 * paging, and what clearLibrary removes. Six songs are added with mixed statuses, and the results
 * are compared as space-joined titles, so order matters.
 */
package com.obdebex.vmt.db;

import static org.junit.Assert.assertEquals;

import com.obdebex.vmt.entity.SongEntity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataHandlerTest {

	/**
	 * Joins the titles with single spaces and trims the trailing one, so an empty list gives an
	 * empty string.
	 */
	private static String titles(ArrayList<SongEntity> songs) {
		StringBuilder titles = new StringBuilder();
		for (SongEntity song : songs) {
			titles.append(song.getTitle()).append(' ');
		}
		return titles.toString().trim();
	}

	@Test
	public void downloadsAreAllButArchivedAndTheLibraryIsFinishedAndArchivedNewestFirstInPages() {
		DataHandler dataHandler = DataHandler.getInstance(RuntimeEnvironment.getApplication());
		dataHandler.resetDB();
		// In order: s0 downloading, s1 downloaded, s2 archived, s3 error, s4 downloaded, s5
		// archived.
		int[] statuses = { SongEntity.STATUS_DOWNLOADING, SongEntity.STATUS_DOWNLOADED, SongEntity.STATUS_ARCHIVED,
				SongEntity.STATUS_ERROR, SongEntity.STATUS_DOWNLOADED, SongEntity.STATUS_ARCHIVED };
		for (int i = 0; i < statuses.length; i++) {
			dataHandler.addNewSong("s" + i, 60, "url" + i, "id" + i, "", statuses[i]);
		}

		assertEquals(4, dataHandler.getDownloadingCount());
		// Downloads are every status but archived, newest first: s4, s3, s1, s0.
		assertEquals("s4 s3 s1 s0", titles(dataHandler.getDownloadingSongs(0, 20)));
		assertEquals(4, dataHandler.getLibraryCount());
		// The library is the downloaded and archived songs, newest first: s5, s4, s2, s1.
		assertEquals("s5 s4 s2 s1", titles(dataHandler.getLibrarySongs(0, 20)));
		// Arguments (1, 2) skip the first library song and return the next two, s4 and s2.
		assertEquals("s4 s2", titles(dataHandler.getLibrarySongs(1, 2)));

		dataHandler.clearLibrary();
		assertEquals(0, dataHandler.getLibraryCount());
		// Clearing removes the downloaded and archived songs, leaving the error song s3 and the
		// running s0 in the download list.
		assertEquals("s3 s0", titles(dataHandler.getDownloadingSongs(0, 20)));
	}
}
