/*
 * Holds process-wide settings in one instance created when the class loads. Log reads the debug
 * flag and tag from it on every call, so setDebug takes effect at once, and Utils.checkNewVersion
 * reads the update URL.
 */
package com.obdebex.vmt.util;

public class AppConfig {

	private static AppConfig INSTANCE = new AppConfig();

	public static AppConfig getInstance() {
		return INSTANCE;
	}

	private AppConfig() {
	};

	/**
	 * By default logging is off, the tag is "Mp3", and the update URL and server are empty.
	 */
	private boolean mDebug = false;
	private String mDebugTag = "Mp3";
	private String mUpdateUrl = "";
	private String mServer = "";

	public boolean isDebug() {
		return mDebug;
	}

	public void setDebug(boolean isDebug) {
		this.mDebug = isDebug;
	}

	public String getDebugTag() {
		return mDebugTag;
	}

	public void setDebugTag(String debugTag) {
		this.mDebugTag = debugTag;
	}

	public String getUpdateUrl() {
		return mUpdateUrl;
	}

	public void setUpdateUrl(String url) {
		mUpdateUrl = url;
	}
	
	public String getServer() {
		return mServer;
	}

	public void setServer(String server) {
		mServer = server;
	}	
}
