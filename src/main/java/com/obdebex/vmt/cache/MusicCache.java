/*
 * Keeps the songs received from the music request and tells its observers when the list grows.
 */
package com.obdebex.vmt.cache;

import com.obdebex.vmt.common.Command;
import com.obdebex.vmt.common.DataEvent;
import com.obdebex.vmt.entity.SongEntity;
import com.obdebex.vmt.util.Observable;

import java.util.ArrayList;

public class MusicCache extends BaseCache
{
	private ArrayList<SongEntity> mSongs = new ArrayList<SongEntity>();
	
	public MusicCache()
	{
	}

	public ArrayList<SongEntity> getSongs()
	{
		// Returns the live list, so callers see later additions and clears.
		return mSongs;
	}
	
	@Override
	public void update(Observable observable, DataEvent event)
	{
		switch (event.getCommand())
		{
			case CLEAR_MUSIC_CACHE:
				clear();
				break;
			// Songs are appended, not replaced, so results pile up until CLEAR_MUSIC_CACHE
			// arrives; observers get UPDATE_SONG_LIST first and then the original event through
			// super.
			case RECEIVED_SONG_LIST:
				ArrayList<SongEntity> songs = (ArrayList<SongEntity>) event.getData();
				mSongs.addAll(songs);
				notifyObservers(Command.UPDATE_SONG_LIST);
				break;
			default:
				break;
		}
		super.update(observable, event);
	}
	
	@Override
	public void clear()
	{
		mSongs.clear();
	}
}
