/*
 * Runs HTTP GET or form POST requests on an AsyncTask with a shared HttpClient, parses each JSON
 * reply into a Result, and reports outcomes to registered observers as DataEvents. get or post
 * records the request, and doRequest runs it on a worker thread where parseResult fills the
 * Result's error and data. onRequestComplete then receives the Result on the main thread;
 * subclasses override it to turn data into their own events after calling checkRequestError.
 * Transport failures, parse failures and non-200 status fields all set an error code on the
 * Result.
 */
package com.obdebex.vmt.request;

import android.content.Context;
import android.os.AsyncTask;

import com.obdebex.vmt.common.Command;
import com.obdebex.vmt.common.DataEvent;
import com.obdebex.vmt.util.AppConfig;
import com.obdebex.vmt.util.Constant;
import com.obdebex.vmt.util.Log;
import com.obdebex.vmt.util.Observable;
import com.obdebex.vmt.util.Observer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest
{
	private static final int STATUS_OK = 200;
	/**
	 * Fetched once when the class loads; getServer and getFullAvatarUrl both read the server from
	 * it.
	 */
	protected static AppConfig sAppConfig = AppConfig.getInstance();
	protected Observable mNotifier;
	protected HttpClient mClient;
	/**
	 * Records the latest request; each get or post overwrites it, while each AsyncTask keeps its
	 * own final copies of the request and parameters.
	 */
	private HttpUriRequest mCurrentRequest;
	private List<NameValuePair> mCurrentParams;

	protected static String getServer()
	{
		return sAppConfig.getServer();
	}

	public static String getFullAvatarUrl(String avartar)
	{
		// Adds no separator between the two parts.
		return sAppConfig.getServer() + avartar;
	}

	public BaseRequest(Context context, HttpClient client)
	{
		mNotifier = new Observable();
		mClient = client;
	}

	public void notifyObservers(Command command, Object data)
	{
		DataEvent dataEvent = new DataEvent(command, data);
		mNotifier.notifyObservers(dataEvent);
	}

	public void notifyObservers(Command command)
	{
		DataEvent dataEvent = new DataEvent(command);
		mNotifier.notifyObservers(dataEvent);
	}

	public void notifyObservers(DataEvent dataEvent)
	{
		mNotifier.notifyObservers(dataEvent);
	}

	public void addObserver(Observer observer)
	{
		mNotifier.addObserver(observer);
	}

	/**
	 * Passes an empty parameter list; doRequest uses parameters only for POST.
	 */
	protected void get(String url)
	{
		mCurrentRequest = new HttpGet(url);
		mCurrentParams = new ArrayList<NameValuePair>();
		doRequest(mCurrentRequest, mCurrentParams);
	}

	protected void post(String url, List<NameValuePair> params)
	{
		mCurrentRequest = new HttpPost(url);
		mCurrentParams = params;
		doRequest(mCurrentRequest, mCurrentParams);
	}

	private void doRequest(final HttpUriRequest httpRequest, final List<NameValuePair> httpParams)
	{
		// AsyncTask runs doInBackground on a worker thread and hands its Result to onPostExecute
		// on the main thread, so observers are notified on the main thread.
		new AsyncTask<Void, Void, Result>()
		{
			@Override
			protected Result doInBackground(Void... params)
			{
				Result result = new Result();
				try
				{
					// Parameters are encoded inside the background task, so an encoding failure is
					// caught like any other error.
					if (httpRequest instanceof HttpPost)
					{
						addPostParams((HttpPost) httpRequest, httpParams);
					}

					HttpResponse response = mClient.execute(httpRequest);
					// Reads the whole body as text in Constant.ENCODING; a body that is not a JSON
					// object makes parseResult throw, which lands in the catch below.
					String responseString = EntityUtils.toString(response.getEntity(), Constant.ENCODING);
					parseResult(result, responseString);
				}
				catch (Exception e)
				{
					Log.e("", e);
					// Any exception, including a reply with no status field, ends here; mData
					// stays unset because parseResult stores it only after the status is read.
					requestError(result, e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Result result)
			{
				onRequestComplete(result);
			}
		}.execute();
	}

	private void addPostParams(HttpPost post, List<NameValuePair> params) throws UnsupportedEncodingException
	{
		HttpEntity entity = new UrlEncodedFormEntity(params, Constant.ENCODING);
		post.setEntity(entity);
	}

	/**
	 * Ignores the exception and always sets the same generic code and message; subclasses can
	 * override this to report something else.
	 */
	protected void requestError(Result result, Exception e)
	{
		result.getError().setErrorCode(Constant.ERROR_ERROR);
		result.getError().setErrorMessage("Cannot connect to server!");
	}

	/**
	 * Only reports errors by default; subclasses override this to use the data.
	 */
	protected void onRequestComplete(Result result)
	{
		checkRequestError(result);
	}

	/**
	 * Sends REQUEST_ERROR with the message and returns true only when the error code is non-zero.
	 */
	protected boolean checkRequestError(Result result)
	{
		boolean hasError = result.getError().isError();
		if (hasError)
		{
			notifyObservers(Command.REQUEST_ERROR, result.getError().getErrorMessage());
		}
		return hasError;
	}

	/**
	 * Order matters: parseError can throw before setData runs, so any Result with data has passed
	 * status parsing.
	 */
	protected void parseResult(Result result, String responseString) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(responseString);
		parseMetaData(result, jsonObject);
		parseError(result, jsonObject);
		result.setData(jsonObject);
	}

	private void parseMetaData(Result result, JSONObject jsonObject)
	{
	}

	protected void parseError(Result result, JSONObject jsonObject) throws JSONException
	{
		// getInt throws when the status field is absent. Any value other than 200 becomes the
		// error code, e.g. 404 gives code 404 with the reply's status text. Because isError tests
		// for non-zero, a status of 0 is not treated as an error.
		int status = jsonObject.getInt(Constant.JSON_STATUS_CODE);
		if (status != STATUS_OK)
		{
			String error = jsonObject.getString(Constant.JSON_STATUS_TEXT);
			result.getError().setErrorCode(status);
			result.getError().setErrorMessage(error);
		}
	}

	public static class MetaData
	{
		private int mVersion;

		public int getVersion()
		{
			return mVersion;
		}

		public void setVersion(int version)
		{
			this.mVersion = version;
		}
	}

	/**
	 * Carries one request's outcome from the worker thread to onRequestComplete; the constructor
	 * creates the error and metadata objects, so getError is non-null unless setError replaces it.
	 */
	public static class Result
	{
		private Error mError;
		private MetaData mMetaData;
		private JSONObject mData;

		public Result()
		{
			this.mError = new Error();
			this.mMetaData = new MetaData();
		}

		public Error getError()
		{
			return mError;
		}

		public void setError(Error error)
		{
			this.mError = error;
		}

		public MetaData getMetaData()
		{
			return mMetaData;
		}

		public void setMetaData(MetaData metaData)
		{
			this.mMetaData = metaData;
		}

		public JSONObject getData()
		{
			return mData;
		}

		public void setData(JSONObject data)
		{
			this.mData = data;
		}
	}

	public static class Error
	{
		private int mErrorCode;
		private String mErrorMessage;

		public boolean isError()
		{
			// Code 0, the default for a new Error, means success.
			return mErrorCode != 0;
		}

		public int getErrorCode()
		{
			return mErrorCode;
		}

		public void setErrorCode(int errorCode)
		{
			this.mErrorCode = errorCode;
		}

		public String getErrorMessage()
		{
			return mErrorMessage;
		}

		public void setErrorMessage(String errorMessage)
		{
			this.mErrorMessage = errorMessage;
		}
	}
}
