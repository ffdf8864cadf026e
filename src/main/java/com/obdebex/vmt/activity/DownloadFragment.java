/*
 * Shows the download list with progress, status and per-row actions, and pages in more rows as the
 * user scrolls. onCreateView builds the adapters, loads the first page through refreshList and
 * registers the download controller's notifier. update reloads the list and restarts paging on
 * list changes, and on progress events it updates the one progress bar mapped to that song.
 * AutoLoadDownloadAdapter wraps DownloadAdapter, and both read the shared mSongs list, which
 * refreshList replaces and appendCachedData extends.
 */
package com.obdebex.vmt.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.obdebex.vmt.R;
import com.obdebex.vmt.common.DataEvent;
import com.obdebex.vmt.entity.SongEntity;
import com.obdebex.vmt.util.Constant;
import com.obdebex.vmt.util.Observable;
import com.obdebex.vmt.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadFragment extends BaseFragment {
	private AutoLoadDownloadAdapter mDonwloadAdapter;
	private ListView mDownloadList;
	// Progress bar currently showing each song's download
	private Map<SongEntity, ProgressBar> mProgressBarMap;
	private ArrayList<SongEntity> mSongs;

	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
    	View view = layoutInflater.inflate(R.layout.fragment_download, null);
    	mProgressBarMap = new HashMap<SongEntity, ProgressBar>();
    	mSongs = new ArrayList<SongEntity>();
    	mDonwloadAdapter = new AutoLoadDownloadAdapter(new DownloadAdapter());
		mDownloadList = (ListView)view.findViewById(R.id.musicListView);
		mDownloadList.setAdapter(mDonwloadAdapter);
		refreshList();
		// This registration happens before the first onResume, so BaseFragment subscribes to the
		// notifier as soon as the fragment resumes.
		observe(mDownloadController.getNotifier());
		
		Button rateButton = (Button)view.findViewById(R.id.rateButton);
		MainActivity.offerDownload.setRateButton(rateButton);
		
		Button bannerButton = (Button)view.findViewById(R.id.promoteButton);
		MainActivity.offerDownload.setBannerButton(bannerButton);
    	return view; 
	}
	
	public void onResume() {
		super.onResume();
		// The list is reloaded on every resume because list and progress events sent while the
		// fragment was paused were not received.
		refreshList();
	}
	
	public String getTitle(Context context) {
		return context.getString(R.string.title_download);
	}
	
	@Override
	public void update(Observable source, DataEvent event) {
		switch (event.getCommand()) {
			case UPDATE_DOWNLOAD_LIST:
				refreshList();
				// restartAppending lets the adapter fetch pages again after an earlier page
				// reported that no downloads remained, since downloads may have been added since
				// then.
				mDonwloadAdapter.restartAppending();
				break;
			case UPDATE_DOWNLOAD_PROGRESS:
				SongEntity songEntity = (SongEntity)event.getData();
				// A song whose row is not currently bound to a bar has no entry and is skipped; it
				// shows its progress when getView binds it. The lookup relies on SongEntity's
				// equals and hashCode.
				ProgressBar progressBar = mProgressBarMap.get(songEntity);
				if (progressBar != null) {
					progressBar.setProgress(songEntity.getProgress());
				}
				break;
			default:
				break;
		}
	}
	
	private void refreshList() {
		// Reload at least one page, keeping everything already shown
		int loadCount = Math.max(mSongs.size(), Constant.SONG_PER_PAGE);
		mSongs = mDownloadController.getDownloadList(0, loadCount);
		mDonwloadAdapter.notifyDataSetChanged();
	}
	
	class AutoLoadDownloadAdapter extends EndlessAdapter {
		ArrayList<SongEntity> mNewSongs;
		// The list that the page follows; refreshList may replace mSongs while the page loads.
		ArrayList<SongEntity> mPagedList;
		
		public AutoLoadDownloadAdapter(ListAdapter wrapped) {
			super(wrapped);
		}

		/**
		 * EndlessAdapter runs this method off the UI thread and then runs appendCachedData on the
		 * UI thread. A true result keeps the loading row in place and fetches again. Example: with
		 * 40 rows shown, 20 fetched and 100 downloads, 60 < 100, so paging continues; with 15
		 * fetched and 55 downloads, 55 < 55 is false, so paging stops.
		 */
		@Override
		protected boolean cacheInBackground() throws Exception {
			mPagedList = mSongs;
			mNewSongs = mDownloadController.getDownloadList(mPagedList.size(), Constant.SONG_PER_PAGE);
			// Keep appending while more downloads remain
			return mPagedList.size() + mNewSongs.size() < mDownloadController.getDownloadCount();
		}

		@Override
		protected void appendCachedData() {
			// A page that follows a replaced list would repeat or skip rows of the new one, which
			// asks for its own next page instead.
			if (mPagedList == mSongs) {
				mSongs.addAll(mNewSongs);
			} else {
				restartAppending();
			}
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			// This row is shown at the end of the list while the next page loads.
			return getActivity().getLayoutInflater().inflate(R.layout.loading_item, null);
		}
	}
	
	/**
	 * Every count, item and row is read from mSongs at call time, so the adapter follows whichever
	 * list refreshList last installed.
	 */
	class DownloadAdapter extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		public int getCount() {
	          return mSongs.size();
	    }

	    public Object getItem(int position) {
	          return mSongs.get(position);
	    }

	    public long getItemId(int position) {
	          return 0;
	    }

	    /**
	     * A new row is inflated only when no recycled view is passed in. A recycled view keeps its
	     * progress bar, and that bar's tag names the song it was last linked to.
	     */
	    public View getView(int position, View view, ViewGroup viewGroup) {
	    	final ViewHolder holder;
	        if (view == null) {
	             view = mInflater.inflate(R.layout.download_item, null);
	      	}
	        
	        final SongEntity songEntity = mSongs.get(position);

	        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
	        TextView songTitleTextView = (TextView) view.findViewById(R.id.songTitle);
	        TextView songDurationTextView = (TextView) view.findViewById(R.id.songDuration);
	        holder = new ViewHolder();
	        holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
	        holder.statusTextView = (TextView) view.findViewById(R.id.statusTextView);
	        holder.retryButton = (ImageButton) view.findViewById(R.id.retryButton);
	        holder.deleteButton = (ImageButton) view.findViewById(R.id.deleteButton);
	        holder.okButton = (ImageButton) view.findViewById(R.id.okButton);
	        // Unlink the recycled progress bar from the song it showed before
			Object tag = holder.progressBar.getTag();
			if (tag != null) {
				mProgressBarMap.remove(tag);
			}
			songTitleTextView.setText(songEntity.getTitle());
			songDurationTextView.setText(Utils.getDurationString(songEntity.getDuration()));
	        mImageLoader.displayImage(songEntity.getThumbnail(), iconImageView, Constant.IMAGE_DISPLAY_OPTIONS);

	        // If this song is still linked to another bar, that bar's tag is cleared so that
	        // recycling it later will not remove the song's new link. Together with the unlinking
	        // above, this keeps each song mapped to at most one bar, whose tag names that song.
	        ProgressBar oldProgressBar = mProgressBarMap.get(songEntity);
	        if (oldProgressBar != null) {
	        	oldProgressBar.setTag(null);
	        }
	        holder.progressBar.setTag(songEntity);
	        mProgressBarMap.put(songEntity, holder.progressBar);
	        showUI(holder, songEntity);
	        createButtonActions(holder, songEntity);
	        return view;
	    }
		
		/**
		 * Downloading rows show the progress bar and delete button, error and unknown rows show
		 * the error text with retry and delete, and downloaded rows show only the OK button.
		 */
		private void showUI(ViewHolder holder, SongEntity songEntity) {
	        switch (songEntity.getStatus()) {
	        case SongEntity.STATUS_DOWNLOADING:
	        	holder.progressBar.setVisibility(View.VISIBLE);
	        	holder.statusTextView.setVisibility(View.GONE);
	        	holder.retryButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.okButton.setVisibility(View.GONE);
				holder.progressBar.setProgress(songEntity.getProgress());
	        	break;
	        case SongEntity.STATUS_UNKNOWN: // error states
		    case SongEntity.STATUS_ERROR:
		    	holder.progressBar.setVisibility(View.GONE);
		    	holder.statusTextView.setVisibility(View.VISIBLE);
	        	holder.retryButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.okButton.setVisibility(View.GONE);
		    	holder.statusTextView.setText(R.string.error_download_song);
		    	break;
	        case SongEntity.STATUS_DOWNLOADED:
	        	holder.progressBar.setVisibility(View.GONE);
	        	holder.statusTextView.setVisibility(View.GONE);
	        	holder.retryButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
				holder.okButton.setVisibility(View.VISIBLE);
	        	break;
	        default:
	        	break;
	        }
		}
		
		/**
		 * Listeners are rebound on every getView, so a recycled row's buttons act on the song it
		 * now shows. The buttons are made non-focusable because focusable children in a ListView
		 * row keep the row itself from receiving clicks.
		 */
		private void createButtonActions(final ViewHolder holder, final SongEntity songEntity) {
	        holder.okButton.setFocusable(false);
			holder.deleteButton.setFocusable(false);
			holder.retryButton.setFocusable(false);
			holder.okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mDownloadController.archiveSong(songEntity);
				}
			});
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mDownloadController.cancelDownload(songEntity);
				}
			});
			holder.retryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mDownloadController.retryDownloadSong(songEntity);
				}
			});
		}
	}
	
	/**
	 * Holds one row's views for showUI and createButtonActions; getView builds a new holder on
	 * every call.
	 */
	private class ViewHolder {
		public ProgressBar progressBar;
		public TextView statusTextView;
		public ImageButton retryButton;
		public ImageButton deleteButton;
		public ImageButton okButton;
	}
}
