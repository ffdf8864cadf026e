/*
 * Runs song downloads as background tasks and keeps the download and library rows in the database
 * in step with them. downloadSong stores a downloading row, starts a DownloadTask and remembers it
 * by song. The task streams the URL into a new file and publishes progress, then on the UI thread
 * marks the row downloaded or failed and notifies observers. mAddedUrl stops the same URL from
 * being queued twice and is released on delete, on clearing the library and on failure.
 */
package com.obdebex.vmt.controller;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.obdebex.vmt.common.Command;
import com.obdebex.vmt.entity.SongEntity;
import com.obdebex.vmt.entity.SongEntity.VideoQuality;
import com.obdebex.vmt.request.RequestFactory;
import com.obdebex.vmt.request.YoutubeRequest;
import com.obdebex.vmt.util.AnalyticUtil;
import com.obdebex.vmt.util.Constant;
import com.obdebex.vmt.util.Log;
import com.obdebex.vmt.util.Preferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DownloadController extends DataController
{
	private Preferences			mPreferences;
	private YoutubeRequest		mMusicRequest;
	/**
	 * Holds the SongEntity returned by addNewSong; a lookup with another SongEntity object finds
	 * the task only if SongEntity's equals and hashCode treat the two as the same song.
	 */
	private Map<SongEntity, DownloadTask> mTaskMap;
	/**
	 * Used as a set: each key maps to itself.
	 */
	private Map<String, String>	mAddedUrl; // download urls already added
	
	public DownloadController(Context context)
	{
		super(context);
		mPreferences = Preferences.getInstance();
		mMusicRequest = RequestFactory.getMusicRequest();
		mTaskMap = new HashMap<SongEntity, DownloadTask>();
		mAddedUrl = new HashMap<String, String>();
	}
	
	/**
	 * Re-adds the song with its stored URL, once deleteSong has removed its row and partial file
	 * and freed that URL in mAddedUrl.
	 */
	public void retryDownloadSong(SongEntity songEntity)
	{
		deleteSong(songEntity);
		downloadSong(songEntity, null);
	}
	
	/**
	 * Returns false and does nothing when the URL is already in mAddedUrl. A null vq reuses the
	 * entity's stored download URL; otherwise the stream URL for that quality is picked and saved
	 * on the entity first.
	 */
	public boolean downloadSong(SongEntity songEntity, VideoQuality vq)
	{
		boolean isDownloaded = true;
		String url = null;
		
		if(vq != null)
		{
			url = songEntity.getStreamUrl(vq);
			songEntity.setDownloadUrl(url);
		}
		else
		{
			url = songEntity.getDownloadUrl();
		}
		
		if(mAddedUrl.containsKey(url))
		{
			isDownloaded = false;
		}
		else
		{
			mAddedUrl.put(url, url);
			// The task works on the new database row rather than the caller's entity, so its
			// status and path updates go to that row.
			SongEntity newSong = mDataHandler.addNewSong(songEntity.getTitle(), songEntity.getDuration(),
										songEntity.getDownloadUrl(), songEntity.getYoutubeId(), songEntity.getThumbnail(), 
										SongEntity.STATUS_DOWNLOADING);
			DownloadTask downloadTask = new DownloadTask();
			downloadTask.setSongEntity(newSong);
			downloadTask.setVideoQuality(vq);
			mTaskMap.put(newSong, downloadTask);
			downloadTask.execute();
			
			// Sent after the row is stored, so observers that reload the list already see the new
			// download.
			notifyObservers(Command.UPDATE_DOWNLOAD_LIST, null);
		}

		return isDownloaded;
	}
	
	public boolean getDirectLink(SongEntity songEntity)
	{
		return mMusicRequest.getStreamUrls(songEntity);
	}
	
	public void cancelDownload(SongEntity songEntity)
	{
		DownloadTask downloadTask = mTaskMap.get(songEntity);
		
		if(downloadTask != null)
		{
			// Only a running task is cancelled; the row and any file are deleted in every case.
			if(downloadTask.getStatus().equals(AsyncTask.Status.RUNNING))
			{
				downloadTask.cancel(true);
			}
		}
		
		deleteSong(songEntity);
	}
	
	public void deleteSong(SongEntity songEntity)
	{
		String localPath = songEntity.getLocalPath();
		if(!TextUtils.isEmpty(localPath))
		{
			File file = new File(localPath);
			file.delete();
		}
		
		// Freeing the URL lets the same song be queued again, which retryDownloadSong relies on.
		mAddedUrl.remove(songEntity.getDownloadUrl());
		
		mDataHandler.deleteSong(songEntity.getId());
		notifyObservers(Command.UPDATE_LIBRARY, null);
		notifyObservers(Command.UPDATE_DOWNLOAD_LIST, null);
	}
	
	public void archiveSong(SongEntity songEntity)
	{
		// Only the status changes; the file stays and the URL stays in mAddedUrl, so it cannot be
		// queued again.
		songEntity.setStatus(SongEntity.STATUS_ARCHIVED);
		mDataHandler.updateSong(songEntity.getId(), songEntity);
		notifyObservers(Command.UPDATE_DOWNLOAD_LIST, null);
	}
	
	public void clearLibrary()
	{
		// Forgets every queued URL, so any song may be downloaded again.
		mAddedUrl.clear();
		
		mDataHandler.clearLibrary();
		notifyObservers(Command.UPDATE_LIBRARY, null);
		notifyObservers(Command.UPDATE_DOWNLOAD_LIST, null);
	}
	
	public ArrayList<SongEntity> getDownloadList(int page, int count)
	{
		ArrayList<SongEntity> songs = mDataHandler.getDownloadingSongs(page, count);
		
		DownloadTask downloadTask;
		SongEntity songEntity;
		int nSize = songs.size();
		for(int i=0; i<nSize; i++)
		{
			songEntity = songs.get(i);
			// Swaps in the task's live entity to show progress. Tasks exist only in this
			// controller's memory, so downloading rows without one are saved as failed.
			downloadTask = mTaskMap.get(songEntity);
			if(downloadTask != null)
			{
				songs.set(i, downloadTask.getSongEntity());
			}
			else if(songEntity.getStatus() == SongEntity.STATUS_DOWNLOADING)
			{
				// no running task any more: mark as failed
				songEntity.setStatus(SongEntity.STATUS_ERROR);
				mDataHandler.updateSong(songEntity.getId(), songEntity);
			}
		}
		return songs;
	}
	
	public int getDownloadCount()
	{
		return mDataHandler.getDownloadingCount();
	}
	
	public ArrayList<SongEntity> getLibraryList(int page, int count)
	{
		return mDataHandler.getLibrarySongs(page, count);
	}
	
	public int getLibraryCount()
	{
		return mDataHandler.getLibraryCount();
	}
	
	private void addSongToLibrary(SongEntity songEntity)
	{
		// Asks the media scanner to index the finished file; the MIME type array holds a single
		// null entry and no callback is given.
		MediaScannerConnection.scanFile(mContext, new String[] { songEntity.getLocalPath() }, new String[1], null);
	}
	
	/**
	 * Picks an unused file under the download folder on external storage. The title, or a default
	 * when it is empty, has each run of characters other than letters, digits, dots and
	 * underscores replaced by one underscore. The quality's lowercased extension, or the default
	 * one, is appended. If the file exists, a counter from 0 is inserted before the extension: "My
	 * Song" gives My_Song, then My_Song0, My_Song1 and so on.
	 */
	private File createDonwloadFile(SongEntity songEntity, VideoQuality videoQuality)
	{
		File sdcard = Environment.getExternalStorageDirectory();
		File directory = new File(sdcard, mPreferences.getDownloadFolder());
		if(!directory.exists())
		{
			directory.mkdirs();
		}
		
		File file;
		String name = songEntity.getTitle();
		if(TextUtils.isEmpty(name))
		{
			name = Constant.DEFAULT_DOWNLOAD_NAME;
		}
		name = name.replaceAll("[^a-zA-Z0-9\\._]+", "_");
		String extension = videoQuality != null ? videoQuality.getExtension().toLowerCase(Locale.getDefault()) : Constant.DEFAULT_EXTENSION; 
		extension = "." + extension;
		file = new File(directory, name + extension);
		if(file.exists())
		{
			int x = 0;
			do
			{
				file = new File(directory, name + x + extension);
				x++;
			}
			while(file.exists());
		}
		
		return file;
	}
	
	/**
	 * One download for one song. setSongEntity and setVideoQuality must be called before execute,
	 * because doInBackground ignores its parameters and reads these fields.
	 */
	class DownloadTask extends AsyncTask<SongEntity, Integer, Boolean>
	{
		private SongEntity		mSongEntity;
		private VideoQuality	mVideoQuality;
		
		@Override
		protected Boolean doInBackground(SongEntity... params)
		{
			InputStream input = null;
			OutputStream output = null;
			try
			{
				// The URL is opened twice: the first connection supplies only the content length,
				// and openStream makes a second one for the bytes.
				URL url = new URL(mSongEntity.getDownloadUrl());
				URLConnection conection = url.openConnection();
				conection.setRequestProperty("User-Agent", Constant.USER_AGENT);
				conection.connect();
				// this will be useful so that you can show a tipical 0-100% progress bar
				int lenghtOfFile = conection.getContentLength();
				
				input = new BufferedInputStream(url.openStream(), 8192 * 10);
				String localPath = mSongEntity.getLocalPath();
				File file;
				// A song that already has a path is written into that file, which is overwritten
				// from the start.
				if(TextUtils.isEmpty(localPath))
				{
					file = createDonwloadFile(mSongEntity, mVideoQuality);
					mSongEntity.setLocalPath(file.getAbsolutePath());
				}
				else
				{
					file = new File(localPath);
				}
				// The path is saved before any bytes are written, so deleteSong can find and
				// remove a partial file.
				mDataHandler.updateSong(mSongEntity.getId(), mSongEntity);

				output = new FileOutputStream(file);
				byte data[] = new byte[100 * 1024];
				long total = 0;
				int count;
				// A deleted download is cancelled; it stops here instead of reading to the end.
				while (!isCancelled() && (count = input.read(data)) != -1 )
				{
					// total is a long, so total * 100 cannot overflow; 2,500,000 of 10,000,000
					// bytes publishes 25.
					total += count;
					// publishing the progress.... unless the server gave no length (-1)
					if (lenghtOfFile > 0)
						publishProgress((int) (total * 100 / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

			}
			catch (Exception e)
			{
				Log.e("", e);
				if(mSongEntity != null)
					AnalyticUtil.sendDownloadError(RequestFactory.getMusicRequest().getKeyword(), mSongEntity.getTitle(), mSongEntity.getYoutubeId());
				// False makes onPostExecute free the URL and mark the row as an error.
				return false;
			}
			finally
			{
				// A download that failed part way still closes its file and connection.
				try
				{
					if(output != null)
						output.close();
					if(input != null)
						input.close();
				}
				catch (IOException e)
				{
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			// A failed URL is released; a finished file goes to the media scanner.
			if(!result)
				mAddedUrl.remove(mSongEntity.getDownloadUrl());
			else
				addSongToLibrary(mSongEntity);
			
			mSongEntity.setStatus(result ? SongEntity.STATUS_DOWNLOADED : SongEntity.STATUS_ERROR);
			mDataHandler.updateSong(mSongEntity.getId(), mSongEntity);
			
			// Once the task is gone, getDownloadList shows the stored row instead of the task's
			// entity.
			mTaskMap.remove(mSongEntity);
			
			notifyObservers(Command.UPDATE_DOWNLOAD_LIST, null);
			
			if(result)
				notifyObservers(Command.UPDATE_LIBRARY, null);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// Runs on the UI thread and updates the task's own entity, the object that
			// getDownloadList puts in the list, so a list already shown reflects the progress.
			mSongEntity.setProgress(values[0]);
			notifyObservers(Command.UPDATE_DOWNLOAD_PROGRESS, mSongEntity);
		}
		
		public SongEntity getSongEntity()
		{
			return mSongEntity;
		}

		public void setSongEntity(SongEntity songEntity)
		{
			this.mSongEntity = songEntity;
		}

		public VideoQuality getVideoQuality()
		{
			return mVideoQuality;
		}

		public void setVideoQuality(VideoQuality videoQuality)
		{
			this.mVideoQuality = videoQuality;
		}
	}
}
