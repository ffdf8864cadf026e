package com.obdebex.vmt.cache;

import com.obdebex.vmt.request.RequestFactory;

public class CacheFactory
{
	private static MusicCache sMessageCache;
	
	/**
	 * Must run before getMessageCache or ControllerFactory.initialize. Until then the cache is
	 * null.
	 */
	public static void initialize()
	{
		sMessageCache = new MusicCache();
		RequestFactory.getMusicRequest().addObserver(sMessageCache);
	}
	
	public static MusicCache getMessageCache()
	{
		return sMessageCache;
	}
}
