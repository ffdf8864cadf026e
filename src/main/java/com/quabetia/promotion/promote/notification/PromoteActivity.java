/*
 * Opens the URL passed in the PROMOTE_URL extra, the one notifyNow sets, with an ACTION_VIEW
 * intent one second after creation. It then finishes itself 200 ms later so it does not stay on
 * the back stack.
 */
package com.quabetia.promotion.promote.notification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class PromoteActivity extends Activity{
	
	public static String PROMOTE_URL = "URLTOOPEN";
	public static String DOWNLOAD_VERSION = "downloadVersion";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		String promote_url = getIntent().getStringExtra(PROMOTE_URL);
		// Intent that opens the promoted url
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promote_url));
		// Delay before opening the url
		int DELAYTIME = 1000;
        
        Handler myHandler = new Handler();
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              startActivity(intent);  
            }
        }, DELAYTIME);
        
        // Both runnables are posted to the same thread's looper, so the finish at 1200 ms always
        // runs after the launch at 1000 ms.
        Handler finish_handler = new Handler();
        finish_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finish your Activity and remove from queue
            	finish();
            }
       }, DELAYTIME + 200);
	}

}
