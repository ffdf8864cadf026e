package com.appnext.appnextsdk;

/**
 * Stand-in for the Appnext ad SDK's callback for when it has no ad to show.
 */
public interface NoAdsInterface {
	void noAds();
}
