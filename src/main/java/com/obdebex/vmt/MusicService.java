/*
 * Android service that owns the app's single MediaPlayer and remembers whichever song a client
 * sets as current. It is started at application launch, so it keeps running after bound clients
 * unbind. Bound clients get MusicBinder, which returns the service itself, so they call
 * getMediaPlayer and the current-song accessors directly. onHideUI posts an ongoing notification
 * while music plays.
 */
package com.obdebex.vmt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obdebex.vmt.activity.MainActivity;
import com.obdebex.vmt.entity.SongEntity;

public class MusicService extends Service {
	private MediaPlayer mMediaPlayer;
	private SongEntity mCurrentSong;
	private IBinder mBinder = new MusicBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}
	
	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}
	
	public SongEntity getCurrentSong() {
	    return mCurrentSong;
	}
	
	public void setCurrentSong(SongEntity song) {
	    this.mCurrentSong = song;
	}
	
	/**
	 * Does nothing unless the player is playing. Otherwise it replaces any earlier completion
	 * listener and posts notification id 1, which opens MainActivity when tapped.
	 */
	public void onHideUI() {
		final NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		if (mMediaPlayer.isPlaying()) {
			// Remove the ongoing notification once playback finishes
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// cancelAll clears every notification this app has posted, not just id 1.
					nm.cancelAll();
				}

			});
			Notification not = new Notification(R.drawable.ic_launcher, getString(R.string.tap_to_open), System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			// FLAG_ONGOING_EVENT keeps the user from dismissing the notification while playback
			// continues.
			not.flags = Notification.FLAG_ONGOING_EVENT;
			not.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.tap_to_open), contentIntent);
			nm.notify(1, not);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mMediaPlayer = new MediaPlayer();
	}
	
    @Override
    public int onStartCommand(Intent intet, int flags, int startId) {
        return super.onStartCommand(intet, flags, startId);
    }
}
