/*
 * Checks the music search paging, the parsing of a response's status fields and the stream links
 * per quality, with StandIn.startServer run before each test. The search helper starts a
 * controller search and polls until isSearching turns false, so every assertion reads a finished
 * result. The paging test adds a second page by hand and waits on the same flag before it counts
 * the songs.
 */
package com.obdebex.vmt.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdebex.vmt.StandIn;
import com.obdebex.vmt.controller.ControllerFactory;
import com.obdebex.vmt.controller.MusicController;
import com.obdebex.vmt.entity.SongEntity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	@Before
	public void startServer() throws Exception {
		StandIn.startServer();
	}

	/**
	 * Each call asks ControllerFactory again, and the polling keeps the test from reading songs
	 * while a search is still running.
	 */
	private static MusicController search(String keyword) throws Exception {
		final MusicController controller = ControllerFactory.getMusicController();
		controller.search(keyword);
		StandIn.waitFor(() -> !controller.isSearching());
		return controller;
	}

	@Test
	public void pagesFollowTheServersStartAndTotalAndAFullLastPageAsksForNoMore() throws Exception {
		MusicController controller = search("clip");
		// Twenty songs and no next list means all of the clip results fit on the first page, so no
		// further page is asked for.
		assertEquals(20, controller.getAllSongs().size());
		assertFalse(controller.hasNextList());

		controller = search("nature");
		// The nature search has more results than one page holds, so a next list is offered.
		assertTrue(controller.hasNextList());
		// Sets the flag that the wait below polls, so the wait can only end once the flag has been
		// cleared again after getNextList.
		controller.setSearching(true);
		controller.getNextList();
		// The lambda needs an effectively final variable, and controller was reassigned above.
		final MusicController next = controller;
		StandIn.waitFor(() -> !next.isSearching());
		// The second page is appended to the first: 20 songs, then 4 more, for 24 in all.
		assertEquals(24, controller.getAllSongs().size());
		// Index 20 is the first song of the second page, so the page went on where the first one
		// stopped.
		assertEquals("nature trail 01", controller.getAllSongs().get(20).getTitle());
		assertFalse(controller.hasNextList());
	}

	@Test
	public void aStatusOtherThan200IsAnErrorWithTheServersTextAndAMissingStatusThrows() throws Exception {
		BaseRequest request = RequestFactory.getMusicRequest();
		BaseRequest.Result result = new BaseRequest.Result();
		// A status code of 404 marks the result as an error, and the message comes from
		// status_text.
		request.parseResult(result, "{\"status_code\":404,\"status_text\":\"No video\"}");
		assertTrue(result.getError().isError());
		assertEquals("No video", result.getError().getErrorMessage());

		result = new BaseRequest.Result();
		request.parseResult(result, "{\"status_code\":200,\"status_text\":\"OK\",\"total\":3}");
		assertFalse(result.getError().isError());
		// With status 200, getData holds the parsed object, so fields beyond the status, such as
		// total, can be read from it.
		assertEquals(3, result.getData().getInt("total"));

		// Without status_code, parseResult throws a JSONException rather than filling in an error.
		// The AssertionError sits outside the catch, so it fails the test only when nothing is
		// thrown.
		try {
			request.parseResult(new BaseRequest.Result(), "{\"total\":3}");
			throw new AssertionError("no status parsed");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void streamLinksComeOnePerQualityAndAnUnknownVideoHasNone() {
		YoutubeRequest request = RequestFactory.getMusicRequest();
		SongEntity song = new SongEntity(SongEntity.TYPE_REMOTE, "city walk", 93, "city_walk", "", null);
		assertTrue(request.getStreamUrls(song));
		// One link per quality: city_walk has four links, one for each of the four extensions that
		// the server maps to an itag.
		assertEquals(4, song.getStreamUrls().size());
		// The 3gp quality points at the .3gp file under the server's media path.
		assertEquals(StandIn.serverUrl() + "media/city_walk.3gp", song.getStreamUrl(SongEntity.VideoQuality.p1443gp));

		SongEntity unknown = new SongEntity(SongEntity.TYPE_REMOTE, "gone", 0, "gone", "", null);
		// An id with no video makes the server answer 404, so getStreamUrls reports false and
		// leaves the song without links.
		assertFalse(request.getStreamUrls(unknown));
		assertFalse(unknown.hasStreamUrls());
	}
}
