package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for the StartApp ad SDK (an ad service, not rebuilt here): it serves no ads. showAd
 * only shows a toast in place of the ad, so a run can see when the app asks for one.
 */
public class StartAppAd {
	private Context mContext;

	public StartAppAd(Context context) {
		mContext = context;
	}

	public static void init(Context context, String devId, String appId) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}

	public void loadAd() {
	}

	public boolean showAd() {
		Toast.makeText(mContext, "StartApp ad (stand-in)", Toast.LENGTH_SHORT).show();
		// Always true; the StartApp SDK's showAd returns false when no ad was loaded.
		return true;
	}

	public void onResume() {
	}

	public void onBackPressed() {
	}
}
