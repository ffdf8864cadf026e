package com.appnext.appnextsdk;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the Appnext ad SDK (an ad service, not rebuilt here): it serves no ads. showBubble
 * only shows a toast in place of the ad, so a run can see when the app asks for one.
 */
public class Appnext {
	private Activity mActivity;

	public Appnext(Activity activity) {
		mActivity = activity;
	}

	public void setAppID(String appId) {
	}

	public void cacheAd() {
	}

	/**
	 * The callback is dropped, so noAds never fires here, while the Appnext SDK calls it when it
	 * has no ad.
	 */
	public void setNoAdsInterface(NoAdsInterface noAdsInterface) {
	}

	public void showBubble() {
		Toast.makeText(mActivity, "Appnext ad (stand-in)", Toast.LENGTH_SHORT).show();
	}
}
