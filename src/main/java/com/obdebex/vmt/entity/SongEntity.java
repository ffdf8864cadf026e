/*
 * Holds one song, tagged remote or local by mType, with its metadata, download status, progress
 * and a map from video quality to stream URL. fromJson builds songs from search JSON through the
 * short constructor. addStreamUrl turns a numeric itag into a VideoQuality through itagMap before
 * storing the URL. Equality, hashing and ordering all rest on mId alone, so songs with the same id
 * are equal, and larger ids sort first.
 */
package com.obdebex.vmt.entity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SongEntity extends BaseEntity
{
	/**
	 * Status codes; the short constructor starts a song at STATUS_UNKNOWN.
	 */
	public static final int STATUS_UNKNOWN = -1;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_DOWNLOADED = 2;
	public static final int STATUS_ARCHIVED = 3;
	public static final int STATUS_ERROR = 4;

	/**
	 * Values for mType; fromJson only ever produces TYPE_REMOTE.
	 */
	public static final int TYPE_REMOTE = 0;
	public static final int TYPE_LOCAL = 1;

	private static final long serialVersionUID = 1L;
	private int mId;
	private int mType;
	private String mTitle;
	private int mDuration;
	private String mDownloadUrl;
	private String mYoutubeId;
	private String mLocalPath;
	private String mThumbnail;

	/**
	 * Insertion-ordered, so iteration follows the order in which URLs were first added; keys come
	 * from itagMap lookups.
	 */
	private Map<VideoQuality, String> mStreamUrls;
	private int mStatus;

	private int mProgress;

	/**
	 * Both constructors end here, so the stream-URL map always starts empty.
	 */
	public SongEntity(int id, int type, String title, int duration, String downloadUrl, String youtubeId, String thumbnail, String localPath, int status)
	{
		mId = id;
		mType = type;
		mTitle = title;
		mDuration = duration;
		mDownloadUrl = downloadUrl;
		mYoutubeId = youtubeId;
		mThumbnail = thumbnail;
		mLocalPath = localPath;
		mStatus = status;
		mStreamUrls = new LinkedHashMap<SongEntity.VideoQuality, String>();
	}

	public SongEntity(int type, String title, int duration, String youtubeId, String thumbnail, String localPath)
	{
		// The id starts at -1, the status is unknown, and there is no download URL yet.
		this(-1, type, title, duration, null, youtubeId, thumbnail, localPath, STATUS_UNKNOWN);
	}

	public int getId()
	{
		return mId;
	}

	public void setId(int id)
	{
		this.mId = id;
	}

	public int getType()
	{
		return mType;
	}

	public void setType(int type)
	{
		this.mType = type;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		this.mTitle = title;
	}

	public int getDuration()
	{
		return mDuration;
	}

	public void setDuration(int duration)
	{
		this.mDuration = duration;
	}

	public String getYoutubeId()
	{
		return mYoutubeId;
	}

	public void setYoutubeId(String youtbeId)
	{
		this.mYoutubeId = youtbeId;
	}

	public String getThumbnail()
	{
		return mThumbnail;
	}

	public void setThumbnail(String thumbnail)
	{
		this.mThumbnail = thumbnail;
	}

	public String getLocalPath()
	{
		return mLocalPath;
	}

	public void setLocalPath(String localPath)
	{
		this.mLocalPath = localPath;
	}

	public int getStatus()
	{
		return mStatus;
	}

	public void setStatus(int status)
	{
		this.mStatus = status;
	}

	public String getDownloadUrl()
	{
		return mDownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl)
	{
		this.mDownloadUrl = downloadUrl;
	}

	public enum VideoQuality
	{
		/**
		 * Each constant pairs a resolution with a container name; p2304 and p520 use the
		 * one-argument constructor and so have an empty extension.
		 */
		p3072mp4(3072, "MP4"), p2304(2304), p1080mp4(1080, "MP4"), p720mp4(720, "MP4"), p520(520), p480mp4(480, "MP4"), p360mp4(360, "MP4"), p240mp4(240, "MP4"), p2403gp(240, "3GP"), p1443gp(144,
				"3GP"), p720flv(720, "FLV"), p480flv(480, "FLV"), p360flv(360, "FLV"), p270flv(270, "FLV"), p240flv(240, "FLV"), p224flv(224, "FLV"), p1080webm(1080, "WebM"), p720webm(720, "WebM"), p480webm(
				480, "WebM"), p360webm(360, "WebM");

		private int mResolution;
		private String mExtension;

		private VideoQuality(int resolution)
		{
			this(resolution, "");
		}

		private VideoQuality(int resolution, String extension)
		{
			mResolution = resolution;
			mExtension = extension;
		}

		@Override
		public String toString()
		{
			// For p720mp4 this gives "720p - MP4"; for p520 it gives "520p - " with nothing after
			// the dash.
			return mResolution + "p - " + mExtension;
		}

		public String getExtension()
		{
			return mExtension;
		}

		/**
		 * Enum constants are single shared instances, so this changes the extension that toString
		 * and isRecomend see everywhere the constant is used.
		 */
		public void setExtension(String extension)
		{
			mExtension = extension;
		}

		/**
		 * Case-insensitive test that is true only for MP4 and 3GP extensions; an empty extension
		 * gives false.
		 */
		public boolean isRecomend()
		{
			String extension = mExtension.toLowerCase(Locale.getDefault());
			return extension.equals("mp4") || extension.equals("3gp");
		}
	}

	/**
	 * Anonymous HashMap filled in its instance initializer; several itags share a quality, e.g.
	 * 43, 100 and 101 all map to p360webm, and 22 and 84 both map to p720mp4.
	 */
	static final Map<Integer, VideoQuality> itagMap = new HashMap<Integer, SongEntity.VideoQuality>()
	{
		private static final long serialVersionUID = -6925194111122038477L;
		{
			put(83, VideoQuality.p240mp4);
			put(82, VideoQuality.p360mp4);
			put(85, VideoQuality.p1080mp4);
			put(84, VideoQuality.p720mp4);
			put(120, VideoQuality.p720flv);
			put(46, VideoQuality.p1080webm);
			put(45, VideoQuality.p720webm);
			put(44, VideoQuality.p480webm);
			put(43, VideoQuality.p360webm);
			put(100, VideoQuality.p360webm);
			put(102, VideoQuality.p720webm);
			put(101, VideoQuality.p360webm);
			put(38, VideoQuality.p3072mp4);
			put(37, VideoQuality.p1080mp4);
			put(22, VideoQuality.p720mp4);
			put(18, VideoQuality.p360mp4);

			put(36, VideoQuality.p2403gp);
			put(17, VideoQuality.p1443gp);

			put(35, VideoQuality.p480flv);
			put(34, VideoQuality.p360flv);
			put(6, VideoQuality.p270flv);
			put(5, VideoQuality.p240flv);
		}

	};

	/**
	 * Returns null for any itag not listed in itagMap.
	 */
	public static VideoQuality getVideoQuality(int id)
	{
		return itagMap.get(id);
	}

	public boolean hasStreamUrls()
	{
		return !mStreamUrls.isEmpty();
	}

	public Map<VideoQuality, String> getStreamUrls()
	{
		// Returns the live map, so changes made through it alter this song.
		return mStreamUrls;
	}

	/**
	 * An itag missing from itagMap stores the URL under a null key; a repeated quality replaces
	 * the earlier URL but keeps its first position in iteration order.
	 */
	public void addStreamUrl(int itag, String streamUrl)
	{
		mStreamUrls.put(getVideoQuality(itag), streamUrl);
	}

	public String getStreamUrl(VideoQuality q)
	{
		return mStreamUrls.get(q);
	}

	public int getProgress()
	{
		return mProgress;
	}

	public void setProgress(int progress)
	{
		this.mProgress = progress;
	}

	/**
	 * Returns null when title or id is absent, because getString then throws a JSONException that
	 * is caught here; thumbnail and duration are optional, and a missing duration reads as 0.
	 */
	public static SongEntity fromJson(JSONObject jsonObject)
	{
		SongEntity result = null;
		try
		{
			String title = jsonObject.getString("title");
			String youtubeId = jsonObject.getString("id");
			JSONObject thumbnailObject = jsonObject.optJSONObject("thumbnail");

			String thumbDefault = null;
			if (thumbnailObject != null)
			{
				// Keeps the first non-empty value of default, sqDefault and hqDefault, in that
				// order; optString returns an empty string for an absent key, which
				// TextUtils.isEmpty treats as missing.
				thumbDefault = thumbnailObject.optString("default");
				if (TextUtils.isEmpty(thumbDefault))
				{
					thumbDefault = thumbnailObject.optString("sqDefault");
				}
				if (TextUtils.isEmpty(thumbDefault))
				{
					thumbDefault = thumbnailObject.optString("hqDefault");
				}
			}

			int duration = jsonObject.optInt("duration");
			// The short constructor leaves the id at -1, so every parsed song has id -1 and
			// compares equal to the others until setId is called.
			result = new SongEntity(TYPE_REMOTE, title, duration, youtubeId, thumbDefault, null);
		}
		catch (JSONException e)
		{
		}
		return result;
	}

	@Override
	protected long getCompareValue()
	{
		return mId;
	}

	@Override
	public int hashCode()
	{
		// Returning the id keeps hashCode consistent with equals, which compares ids only.
		return mId;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean result = false;
		if (o != null && (o instanceof SongEntity))
		{
			SongEntity another = (SongEntity) o;
			result = (another.getId() == getId());
		}
		return result;
	}
}
