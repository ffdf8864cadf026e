/*
 * Shared constants for HTTP, intent request codes, JSON keys, download naming, paging, image
 * display and store links. The image-loader options are built once when the class first loads.
 * They show the default drawable while an image loads and for an empty URI, and they cache images
 * in memory and on disk.
 */
package com.obdebex.vmt.util;

import com.obdebex.vmt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Constant {

	// Constants for HTTP
	public static final int HTTP_CONNECTION_TIMEOUT = 10 * 1000;
	/**
	 * Both HTTP timeouts are in milliseconds: 10 s for connecting and 30 s for reading.
	 */
	public static final int HTTP_READ_TIMEOUT = 30 * 1000;
	public static final String ENCODING = "utf-8";
	public static final String USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.64 Safari/537.11";

	// Requests and results
	public static final String EXTRA_REQUEST_CODE = "request_code";
	public static final int REQUEST_NO_CODE = -1;
	public static final int REQUEST_LOGIN = 0;
	public static final int RESULT_SIGNUP = 2;
	
	// Json Keys
	public static String JSON_STATUS_CODE = "status_code";
	public static String JSON_STATUS_TEXT = "status_text";
	public static String JSON_START = "start";
	public static String JSON_TOTAL = "total";
	public static String JSON_SONGS = "songs";
	public static String JSON_URL = "url";
	public static String JSON_STREAMS = "streams";
	public static String JSON_ITAG = "itag";
	public static String JSON_TITLE = "title";
	public static String JSON_ARTIST = "artist";
	public static String JSON_ALBUM = "album";
	public static String JSON_IMAGE = "image";
	public static String JSON_THUMBNAIL = "medium";

    public static int ERROR_ERROR = 1;
    public static int ERROR_INVALID_TOKEN = 256;
	
	// Constants for downloading
	public static final String DEFAULT_EXTENSION = "mp4";
	public static final String DEFAULT_DOWNLOAD_NAME = "video";
	public static final String DEFAULT_DOWNLOAD_FOLDER = "Download/Videos";
	
	public static final int SONG_PER_PAGE = 20;
	
	// Image display
	public static final DisplayImageOptions IMAGE_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.common_default_image)
		.showImageForEmptyUri(R.drawable.common_default_image)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	
	// Url
	public static String APP_URL = "market://details?id=com.example.app";
	public static String PROMOTE_URL = "http://promote.example/promote/";
	
	/**
	 * Utils.openMarketToRate appends the running package name to this prefix to open the app's
	 * store page.
	 */
	public static String APP_URL_PREFIX = "market://details?id=";
	// Flurry
	public static String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

}
