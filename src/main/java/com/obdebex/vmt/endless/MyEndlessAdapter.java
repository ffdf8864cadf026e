/*
 * Adds an error row to the CWAC EndlessAdapter list. When the error flag is on, the list shows the
 * wrapped rows plus one extra row holding the view from getErrorView. When it is off, count and
 * views come from EndlessAdapter.
 */
package com.obdebex.vmt.endless;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.endless.EndlessAdapter;

public abstract class MyEndlessAdapter extends EndlessAdapter {
	private ListAdapter mWrapped;
	private View mErrorView;
	private boolean mShowError;

	public MyEndlessAdapter(Context context, ListAdapter wrapped,
			int pendingResource, boolean cacheInternally) {
		super(context, wrapped, pendingResource, cacheInternally);
		initialize(wrapped);
	}

	public MyEndlessAdapter(Context context, ListAdapter wrapped,
			int pendingResource) {
		super(context, wrapped, pendingResource);
		initialize(wrapped);
	}

	public MyEndlessAdapter(ListAdapter wrapped, boolean cacheInternally) {
		super(wrapped, cacheInternally);
		initialize(wrapped);
	}

	public MyEndlessAdapter(ListAdapter wrapped) {
		super(wrapped);
		initialize(wrapped);
	}

	/**
	 * Runs from every constructor, so getErrorView is called once, during construction. A
	 * subclass's version runs before that subclass's own fields are initialized.
	 */
	private void initialize(ListAdapter wrapped) {
		mErrorView = getErrorView();
		mWrapped = wrapped;
	}

	public boolean isShowError() {
		return mShowError;
	}

	public void setShowError(boolean showError) {
		// The list is redrawn only when the flag actually changes, so setting the same value twice
		// costs nothing.
		boolean needNotify = (mShowError != showError);
		this.mShowError = showError;
		if (needNotify) {
			notifyDataSetChanged();
		}
	}

	public abstract View getErrorView();

	@Override
	public int getCount() {
		return (mShowError ? mWrapped.getCount() + 1 : super.getCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;

		// The error view sits at the first position after the wrapped rows. For example, with 5
		// wrapped rows it is at position 5, matching the count of 6.
		if (position == mWrapped.getCount() && mShowError) {
			row = mErrorView;
		} else {
			row = super.getView(position, convertView, parent);
		}

		return (row);
	}
}
