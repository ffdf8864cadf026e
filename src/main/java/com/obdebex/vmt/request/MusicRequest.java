/*
 * Pages through song search results. search starts at offset zero, and getNextList asks for the
 * page after the last reply's start. parseSongs turns each reply into a list of SongEntity objects
 * and sends it to observers as RECEIVED_SONG_LIST. Paging state lives in mStart, mCount and
 * mTotal, and parseSongs refreshes mStart and mTotal from the reply's start and total fields.
 */
package com.obdebex.vmt.request;

import android.content.Context;

import com.obdebex.vmt.common.Command;
import com.obdebex.vmt.entity.SongEntity;
import com.obdebex.vmt.util.Constant;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MusicRequest extends BaseRequest
{
	public static final String SEARCH_SONG_URL = getServer() + "song/search/";
	public static final int ACTION_SEARCH = 0;
	public static final int ACTION_GET_NEXT = 1;

	private String mKeyword;

	private int mCount;
	private int mStart;
	private int mTotal;

	private int mAction;

	public MusicRequest(Context context, HttpClient client)
	{
		super(context, client);
	}

	public String getKeyword()
	{
		return mKeyword;
	}

	public void reset()
	{
		mStart = 0;
		mCount = Constant.SONG_PER_PAGE;
		mTotal = 0;
	}

	public void search(String keyword)
	{
		mAction = ACTION_SEARCH;
		mKeyword = keyword;
		mStart = 0;
		mCount = Constant.SONG_PER_PAGE;
		mTotal = 0;
		getSongList(mStart, mCount);
	}

	public void getNextList()
	{
		mAction = ACTION_GET_NEXT;
		// With start 0 and a page size of 20 this asks for offset 20. mStart changes only when a
		// reply is parsed, so calling this twice before a reply requests the same page twice.
		getSongList(mStart + mCount, mCount);
	}

	public boolean hasNextList()
	{
		// With start 20, count 20 and total 45 this is true (40 < 45); before any reply, total is
		// 0, so it is false.
		return mStart + mCount < mTotal;
	}

	private void getSongList(int start, int count)
	{
		// Needs mKeyword, which only search sets, so search must run before getNextList.
		String urlString = SEARCH_SONG_URL + URLEncoder.encode(mKeyword) + "?start=" + start + "&results=" + count;
		get(urlString);
	}

	@Override
	protected void onRequestComplete(Result result)
	{
		boolean hasError = checkRequestError(result);

		if (!hasError)
		{
			switch (mAction)
			{
				case ACTION_SEARCH:
				case ACTION_GET_NEXT:
					parseSongs(result);
					break;
			}
		}
	}

	private void parseSongs(Result result)
	{
		ArrayList<SongEntity> songList = new ArrayList<SongEntity>();
		JSONObject data = result.getData();
		// A missing total or start field reads as 0, which makes hasNextList false.
		mTotal = data.optInt(Constant.JSON_TOTAL);
		mStart = data.optInt(Constant.JSON_START);

		JSONArray listSongsObject = result.getData().optJSONArray(Constant.JSON_SONGS);

		if (listSongsObject != null)
		{
			int count = listSongsObject.length();
			for (int i = 0; i < count; i++)
			{
				JSONObject songObject = listSongsObject.optJSONObject(i);
				SongEntity song = SongEntity.fromJson(songObject);
				// Entries that fromJson cannot parse are skipped, and the rest of the page is
				// still delivered.
				if (song != null)
				{
					songList.add(song);
				}
			}
		}

		notifyObservers(Command.RECEIVED_SONG_LIST, songList);
	}
}
