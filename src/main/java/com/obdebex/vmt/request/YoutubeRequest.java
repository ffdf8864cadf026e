/*
 * Fetches a song's stream links from the app server and stores them on the song. getStreamUrls
 * builds the request from STREAM_URL and the URL-encoded youtube id, and runs it on the HttpClient
 * inherited from MusicRequest. It parses the reply with parseResult, then adds one itag-to-URL
 * pair per entry of the streams array. Any failure, including an error flagged in the reply, is
 * logged and reported to AnalyticUtil, and the method returns false.
 */
package com.obdebex.vmt.request;

import android.content.Context;

import com.obdebex.vmt.entity.SongEntity;
import com.obdebex.vmt.util.AnalyticUtil;
import com.obdebex.vmt.util.Constant;
import com.obdebex.vmt.util.Log;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The music request, which also fetches the stream links of a song.
 */
public class YoutubeRequest extends MusicRequest
{
	/**
	 * Computed once, when the class loads, from getServer(); every request appends the encoded id
	 * to this prefix.
	 */
	public static final String STREAM_URL = getServer() + "song/stream/";

	public YoutubeRequest(Context context, HttpClient client)
	{
		super(context, client);
	}

	/**
	 * Blocks until the server answers, so it must run off the UI thread. Adds one stream link per
	 * quality to the song and returns whether the song has stream links.
	 */
	public boolean getStreamUrls(SongEntity song)
	{
		try
		{
			HttpResponse response = mClient.execute(new HttpGet(STREAM_URL + URLEncoder.encode(song.getYoutubeId(), Constant.ENCODING)));
			Result result = new Result();
			parseResult(result, EntityUtils.toString(response.getEntity(), Constant.ENCODING));
			if (result.getError().isError())
			{
				// Throwing here sends an error reported by the server down the same logging and
				// analytics path as network and JSON failures.
				throw new IOException(result.getError().getErrorMessage());
			}

			JSONArray streams = result.getData().getJSONArray(Constant.JSON_STREAMS);
			// Links are added one at a time, so a failure partway through the array leaves the
			// links already added on the song even though the method returns false.
			for (int i = 0; i < streams.length(); i++)
			{
				JSONObject stream = streams.getJSONObject(i);
				song.addStreamUrl(stream.getInt(Constant.JSON_ITAG), stream.getString(Constant.JSON_URL));
			}
		}
		catch (Exception e)
		{
			Log.e("", e);
			AnalyticUtil.sendGetStreamError(e.getMessage(), song.getTitle(), song.getYoutubeId());
			return false;
		}
		// Reached only without an exception; an empty streams array adds nothing, so the result
		// then depends on links the song already held.
		return song.hasStreamUrls();
	}
}
