/*
 * Runs the app's process-wide setup when Android creates the application, before any activity or
 * service starts. onCreate calls initialize, which sets the debug flag and server URL in
 * AppConfig, then configures the shared ImageLoader. It then initializes the utilities, starts
 * MusicService, and brings up the request, cache, controller, analytics and ad singletons.
 * initializeAppConfig and createAdInfo are protected, so a subclass can override them to change
 * the debug flag or the ad settings.
 */
package com.obdebex.vmt;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obdebex.vmt.cache.CacheFactory;
import com.obdebex.vmt.controller.AdManager;
import com.obdebex.vmt.controller.ControllerFactory;
import com.obdebex.vmt.request.RequestFactory;
import com.obdebex.vmt.util.AnalyticUtil;
import com.obdebex.vmt.util.AppConfig;
import com.obdebex.vmt.util.Preferences;
import com.obdebex.vmt.util.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Mp3DownloaderApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		initialize();
	}
	
	private void initialize() {
		Context applicationContext = getApplicationContext();
		
		// The debug flag must be set before initializeImageLoader runs, because that method reads
		// it to decide whether to turn on debug logging.
		initializeAppConfig();
		AppConfig.getInstance().setServer(getString(R.string.server_url));
		initializeImageLoader();
		
		Utils.initialize(applicationContext);
		Preferences.initialize(applicationContext);
		startService(new Intent(this, MusicService.class));
		RequestFactory.initialize(applicationContext);
		CacheFactory.initialize();
		// BaseFragment's field initializers read ControllerFactory and AdManager, so both must be
		// ready before any fragment is built; the application's onCreate runs before any
		// activity's.
		ControllerFactory.initialize(applicationContext);
		AnalyticUtil.initialize(applicationContext);
		AdManager.initialize(applicationContext, createAdInfo());
	}
	
	protected void initializeAppConfig() {
		AppConfig.getInstance().setDebug(BuildConfig.DEBUG);
	}
	
	private void initializeImageLoader() {
		// Example: with a 64 MiB heap limit (67108864 bytes), the size passed to LruMemoryCache
		// below is 8388608 bytes.
		int memClass = (int) Runtime.getRuntime().maxMemory();
		
		// Use 1/8th of the available memory for this memory cache.
	    int memoryCacheSize = memClass  / 8;
	    
	    // Create global configuration and initialize ImageLoader with this configuration

	    ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext())
	        .threadPoolSize(5)
	        .denyCacheImageMultipleSizesInMemory()
	        .memoryCache(new LruMemoryCache(memoryCacheSize));
	    
	    if (AppConfig.getInstance().isDebug()) {
	    	builder.writeDebugLogs();
	    }
	        
	    ImageLoaderConfiguration config = builder.build();
	    
	    ImageLoader.getInstance().init(config);
	}
	
	protected AdManager.AdInfo createAdInfo() {
		return new AdManager.AdInfo() {
			
			@Override
			public int getAdType() {
				// ads disabled
				return -1;
			}

			@Override
			public String getStartAppId() {
				return "YOUR_STARTAPP_ID";
			}

			@Override
			public String getMobileCoreId() {
				return "";
			}

			@Override
			public String getAdmobId() {
				return "";
			}
			
		};
	}
}
