/*
 * Tests how a finished download's file is named in Download/Videos on external storage. download
 * resets the table, fetches the direct link for a song with the given title and downloads it in
 * one quality. It waits until the library holds that song and returns the file at its local path.
 * The tests cover replacing characters in the title, the quality's extension, a counter added on a
 * name clash, and the fallback name for an empty title.
 */
package com.obdebex.vmt.controller;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.obdebex.vmt.StandIn;
import com.obdebex.vmt.entity.SongEntity;
import com.obdebex.vmt.entity.SongEntity.VideoQuality;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {

	/**
	 * Each call resets the table first, so the library holds only this song and getLibraryList(0,
	 * 1) returns it.
	 */
	private static File download(String title, VideoQuality quality) throws Exception {
		StandIn.prepare();
		DownloadController controller = ControllerFactory.getDownloadController();
		SongEntity song = new SongEntity(SongEntity.TYPE_REMOTE, title, 93, "city_walk", "", null);
		controller.getDirectLink(song);
		controller.downloadSong(song, quality);
		StandIn.waitFor(() -> controller.getLibraryCount() == 1);
		return new File(controller.getLibraryList(0, 1).get(0).getLocalPath());
	}

	@Test
	public void theFileIsNamedAfterTheTitleWithTheQualitysExtensionAndACounterOnAClash() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Download/Videos");
		folder.mkdirs();
		// Creates the name the title maps to ahead of time, so the download has to pick another
		// name.
		new File(folder, "My_Song_Live_.webm").createNewFile();

		File file = download("My Song (Live)", VideoQuality.p360webm);
		// Spaces and parentheses become underscores, giving My_Song_Live_. That name plus .webm
		// exists, so counter 0 is inserted before the extension.
		assertEquals(new File(folder, "My_Song_Live_0.webm"), file);
		// Same length as the server's webm file, so the p360webm link served that file.
		assertEquals(new File(StandIn.DATA, "city_walk.webm").length(), file.length());
	}

	@Test
	public void aSongWithoutTitleIsNamedVideo() throws Exception {
		// An empty title falls back to video, and p1443gp gives the .3gp extension.
		assertEquals("video.3gp", download("", VideoQuality.p1443gp).getName());
	}
}
