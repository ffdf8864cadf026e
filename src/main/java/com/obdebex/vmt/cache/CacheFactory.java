package com.obdebex.vmt.cache;

import com.obdebex.vmt.request.RequestFactory;

public class CacheFactory
{
	private static MusicCache sMusicCache;
	
	/**
	 * Must run before getMusicCache or ControllerFactory.initialize. Until then the cache is
	 * null.
	 */
	public static void initialize()
	{
		sMusicCache = new MusicCache();
		RequestFactory.getMusicRequest().addObserver(sMusicCache);
	}
	
	public static MusicCache getMusicCache()
	{
		return sMusicCache;
	}
}
