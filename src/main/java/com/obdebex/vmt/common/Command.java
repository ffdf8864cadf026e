/*
 * Event kinds carried in a DataEvent from notifiers to observers.
 */
package com.obdebex.vmt.common;

public enum Command
{
	UPDATE_SONG_LIST,
	UPDATE_DOWNLOAD_LIST,
	UPDATE_LIBRARY,
	UPDATE_DOWNLOAD_PROGRESS,
	UPDATE_CACHE,
	CLEAR_MUSIC_CACHE,
	REQUEST_ERROR,
	RECEIVED_SONG_LIST,
	RECEIVED_USER_DATA;
}
