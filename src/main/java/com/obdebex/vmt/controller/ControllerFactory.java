package com.obdebex.vmt.controller;

import android.content.Context;

import com.obdebex.vmt.cache.CacheFactory;

public class ControllerFactory
{
	private static MusicController sMusicController;
	private static DownloadController sDownloadController;
	
	/**
	 * CacheFactory.initialize must run first, or getMusicCache returns null and this
	 * subscription throws. Only the music controller follows the cache.
	 */
	public static void initialize(Context context)
	{
		sMusicController = new MusicController(context);
		CacheFactory.getMusicCache().addObserver(sMusicController);
		sDownloadController = new DownloadController(context);
	}
	
	public static MusicController getMusicController()
	{
		return sMusicController;
	}

	public static DownloadController getDownloadController()
	{
		return sDownloadController;
	}
}
