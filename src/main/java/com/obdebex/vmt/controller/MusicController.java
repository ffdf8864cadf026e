/*
 * Connects song search, paging and playback to a song cache and a remote request object, both
 * taken from factories. A search clears the cache and the request's paging state, then sends an
 * empty UPDATE_SONG_LIST so views show loading, then starts the request. Further pages come
 * through getNextList while hasNextList is true. mSearching is set by search and cleared when an
 * UPDATE_SONG_LIST event reaches update.
 */
package com.obdebex.vmt.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdebex.vmt.cache.CacheFactory;
import com.obdebex.vmt.cache.MusicCache;
import com.obdebex.vmt.common.Command;
import com.obdebex.vmt.common.DataEvent;
import com.obdebex.vmt.entity.SongEntity;
import com.obdebex.vmt.request.RequestFactory;
import com.obdebex.vmt.request.YoutubeRequest;
import com.obdebex.vmt.util.Observable;

import java.util.ArrayList;

public class MusicController extends DataController {
	private MusicCache mMusicCache;
	private YoutubeRequest mMusicRequest;
	private boolean mSearching;
	
	public MusicController(Context context) {
		super(context);
		
		mMusicCache = CacheFactory.getMusicCache();
		mMusicRequest = RequestFactory.getMusicRequest();
	}

	/**
	 * Copies the cache's songs into a new list, so callers can change it without touching the
	 * cache.
	 */
	public ArrayList<SongEntity> getAllSongs() {
		return new ArrayList<SongEntity>(mMusicCache.getSongs());
	}

    public void search(String keyword) {
        mSearching = true;

        // xoa du lieu cu, bao cho cac view biet tu do tu reset ListController
        mMusicCache.clear();
        mMusicRequest.reset();

        notifyObservers(Command.UPDATE_SONG_LIST, null); // dummy refresh message -> cho loading hien thi
        // Issued last, so results arriving later land in the cleared cache and the reset paging
        // state.
        mMusicRequest.search(keyword);
    }
    
    public void getNextList() {
    	mMusicRequest.getNextList();
    }
    
    public boolean hasNextList() {
    	return mMusicRequest.hasNextList();
    }
    
	public void playSong(Context context, SongEntity song,  SongEntity.VideoQuality quality) {
		try {
		    String url = song.getStreamUrl(quality);
		    
		    Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setDataAndType(Uri.parse(url), "video/*");
		    context.startActivity(i);
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Same launch as the overload above, but it uses the song's stored local path instead of a
	 * stream URL.
	 */
	public void playSong(Context context, SongEntity song) {
		try {
		    String url = song.getLocalPath();
		    
		    Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setDataAndType(Uri.parse(url), "video/*");
		    context.startActivity(i);
		}
		catch (Exception e) {
		}
	}
	
	public boolean getStreamUrls(SongEntity song) {
		return mMusicRequest.getStreamUrls(song);
	}

	public boolean isSearching() {
		return mSearching;
	}

	public void setSearching(boolean searching) {
		this.mSearching = searching;
	}

	@Override
	public void update(Observable observable, DataEvent event) {
		switch(event.getCommand()) {
		// Results have arrived, so the flag set by search is cleared before the event goes on to
		// the base class.
		case UPDATE_SONG_LIST: mSearching = false; break;
		default: break;
		}
		
		super.update(observable, event);
	}
}
