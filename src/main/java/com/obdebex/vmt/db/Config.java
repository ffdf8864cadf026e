package com.obdebex.vmt.db;

public class Config {
	public static final String DB_NAME = "mp3downloader"; // ten co so du lieu
	/**
	 * Raising this runs onUpgrade, which drops the song table and loses every stored song.
	 */
	public static final int DB_VERSION = 2; // phien ban co so du lieu
}
