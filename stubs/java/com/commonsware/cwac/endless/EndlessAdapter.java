package com.commonsware.cwac.endless;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Stand-in for the CWAC EndlessAdapter library (not served by any registry), written from this
 * app's callers. It wraps a ListAdapter and, while appending, adds one pending row at the end;
 * showing that row asks for more. Run in the background (the default), cacheInBackground runs off
 * the UI thread, then appendCachedData on it, and appending goes on while cacheInBackground
 * returned true. Otherwise cacheInBackground runs on the UI thread and the subclass calls
 * onDataReady when its data has come; restartAppending and stopAppending then decide.
 */
public abstract class EndlessAdapter extends BaseAdapter {
	private ListAdapter mWrapped;
	private Context mContext;
	private int mPendingResource;
	private boolean mKeepOnAppending;
	private boolean mRunInBackground = true;
	private boolean mLoading;

	public EndlessAdapter(ListAdapter wrapped) {
		this(wrapped, true);
	}

	public EndlessAdapter(ListAdapter wrapped, boolean keepOnAppending) {
		mWrapped = wrapped;
		mKeepOnAppending = keepOnAppending;
	}

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		this(context, wrapped, pendingResource, true);
	}

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource, boolean keepOnAppending) {
		this(wrapped, keepOnAppending);
		mContext = context;
		mPendingResource = pendingResource;
	}

	/**
	 * Loads the next data; in the background it returns whether more may follow.
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/**
	 * Adds the data that cacheInBackground loaded to the wrapped adapter, on the UI thread.
	 */
	protected abstract void appendCachedData();

	protected View getPendingView(ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(mPendingResource, parent, false);
	}

	public void setRunInBackground(boolean runInBackground) {
		mRunInBackground = runInBackground;
	}

	public void restartAppending() {
		if (!mKeepOnAppending) {
			mKeepOnAppending = true;
			notifyDataSetChanged();
		}
	}

	public void stopAppending() {
		if (mKeepOnAppending) {
			mKeepOnAppending = false;
			notifyDataSetChanged();
		}
	}

	/**
	 * Ends a load: appends the cached data and shows it.
	 */
	public void onDataReady() {
		mLoading = false;
		appendCachedData();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < mWrapped.getCount() ? mWrapped.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < mWrapped.getCount() ? mWrapped.getItemId(position) : -1;
	}

	@Override
	public int getViewTypeCount() {
		return mWrapped.getViewTypeCount();
	}

	/**
	 * Rows past the wrapped ones are never recycled into wrapped rows.
	 */
	@Override
	public int getItemViewType(int position) {
		return position < mWrapped.getCount() ? mWrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < mWrapped.getCount()) {
			return mWrapped.getView(position, convertView, parent);
		}
		if (!mLoading) {
			mLoading = true;
			load();
		}
		return getPendingView(parent);
	}

	private void load() {
		if (!mRunInBackground) {
			try {
				cacheInBackground();
			} catch (Exception e) {
				stopLoading();
			}
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					return cacheInBackground();
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Boolean keepOnAppending) {
				if (keepOnAppending == null) {
					stopLoading();
				} else {
					mKeepOnAppending = keepOnAppending;
					onDataReady();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * A failed load appends nothing and asks for no more.
	 */
	private void stopLoading() {
		mLoading = false;
		stopAppending();
	}
}
