/*
 * Base for the app's fragments: it gives each one the shared image loader, music and download
 * controllers and ad manager. It also keeps a list of observables and subscribes to them only
 * between onResume and onPause. Subclasses register with observe and receive events through
 * update.
 */
package com.obdebex.vmt.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obdebex.vmt.controller.AdManager;
import com.obdebex.vmt.controller.ControllerFactory;
import com.obdebex.vmt.controller.DownloadController;
import com.obdebex.vmt.controller.MusicController;
import com.obdebex.vmt.util.Observable;
import com.obdebex.vmt.util.Observer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment implements Observer {
	/**
	 * Field initializers run when the fragment is constructed, so ControllerFactory and AdManager
	 * must already be initialized by then.
	 */
	protected ImageLoader mImageLoader =  ImageLoader.getInstance();
	protected ArrayList<Observable> mObservables = new ArrayList<Observable>();
	protected MusicController mMusicController = ControllerFactory.getMusicController();
	protected DownloadController mDownloadController = ControllerFactory.getDownloadController();
	protected AdManager mAdManager = AdManager.getInstance();
	
	public void onResume() {
		super.onResume();
		// Subscribe only while visible
		for (Observable observable : mObservables) {
			observable.addObserver(this);
		}
	}
	
	public void onPause() {
		super.onPause();
		for (Observable observable : mObservables) {
			observable.deleteObserver(this);
		}
	}

	public abstract String getTitle(Context context);
	
	/**
	 * An observable added after onResume is not subscribed until the next resume.
	 */
	protected void observe(Observable observable) {
		mObservables.add(observable);
	}
	
	/**
	 * The default returns false; only a subclass that overrides this can report true.
	 */
	public boolean onBackPressed() {
		return false;
	}
	
	protected void showAds(View view) {
	}
}
