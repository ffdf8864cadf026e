/*
 * Process-wide holder for ad settings. initialize builds the single instance from an AdInfo and
 * starts the ad library with the id from getStartAppId, and getInstance returns null until that
 * has run. The showAds overloads without a type read it from AdInfo and pass it to the typed
 * overloads.
 */
package com.obdebex.vmt.controller;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.startapp.android.publish.StartAppAd;

public class AdManager
{
	public static final int			AD_TYPE_ADMOB 	= 1;
	public static final int 		AD_TYPE_MOBICORE = 2;
	public static final int			AD_TYPE_ADMOB_AND_MOBILE_CORE = 3;
	
	private static String			STARTAPP_DEV_ID = "YOUR_STARTAPP_DEV_ID";
	
	private static AdManager		mInstance;
	
	private AdInfo					mAdInfo;
	
	public static AdManager getInstance()
	{
		return mInstance;
	}
	
	public static void initialize(Context context, AdInfo adInfo)
	{
		mInstance = new AdManager(context, adInfo);
		StartAppAd.init(context, STARTAPP_DEV_ID, adInfo.getStartAppId());
	}
	
	private AdManager(Context context, AdInfo adInfo)
	{
		mAdInfo = adInfo;
	}
	
	public void showAds(Activity activity, int adLayout)
	{
		showAds(mAdInfo.getAdType(), activity, adLayout);
	}
	
	public void showAds(int type, Activity activity, int adLayout)
	{
	}
	
	public void showAds(Activity activity, ViewGroup adLayout)
	{
		showAds(mAdInfo.getAdType(), activity, adLayout);
	}
	
	public void showAds(int type, Activity activity, ViewGroup adLayout)
	{
	}
	
	public void onPause()
	{
	}
	
	public void onDestroy()
	{
	}
	
	/**
	 * Supplied by the app; in this class initialize reads getStartAppId and the untyped showAds
	 * overloads read getAdType.
	 */
	public interface AdInfo
	{
		public int getAdType();
		
		public String getAdmobId();
		
		public String getMobileCoreId();
		
		public String getStartAppId();
	}
}
