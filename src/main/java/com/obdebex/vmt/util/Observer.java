package com.obdebex.vmt.util;

import com.obdebex.vmt.common.DataEvent;

/**
 * Runs synchronously on the notifying thread while the observer list is locked.
 */
public interface Observer {
	/**
	 * Called when an Observable notifies its observers of an update
	 * 
	 * @param controller
	 * @param event
	 */
	void update(Observable controller, DataEvent event);
}
