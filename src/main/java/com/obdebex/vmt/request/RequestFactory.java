/*
 * Holds the app-wide HttpClient and the single YoutubeRequest in static fields. initialize must
 * run first, or the getters return null; it builds a client with the configured connect and read
 * timeouts and passes it to the request. Calling resetHttpClient alone replaces the client
 * returned by getHttpClient but not the one the existing request holds.
 */
package com.obdebex.vmt.request;

import android.content.Context;

import com.obdebex.vmt.util.Constant;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RequestFactory
{
	private static YoutubeRequest sMusicRequest;
	private static HttpClient mHttpClient;

	public static void initialize(Context context)
	{
		resetHttpClient();
		sMusicRequest = new YoutubeRequest(context, mHttpClient);
	}

	public static void resetHttpClient()
	{
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, Constant.HTTP_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, Constant.HTTP_READ_TIMEOUT);
		mHttpClient = new DefaultHttpClient(params);
	}

	public static HttpClient getHttpClient()
	{
		return mHttpClient;
	}

	public static YoutubeRequest getMusicRequest()
	{
		return sMusicRequest;
	}
}
