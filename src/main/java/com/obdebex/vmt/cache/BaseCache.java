/*
 * Base for caches that observe a data source and rebroadcast its events to their own observers
 * through a private Observable. update forwards each incoming event unchanged, so a subclass can
 * act on a command first and then call super to pass the event on.
 */
package com.obdebex.vmt.cache;

import com.obdebex.vmt.common.Command;
import com.obdebex.vmt.common.DataEvent;
import com.obdebex.vmt.util.Observable;
import com.obdebex.vmt.util.Observer;

public abstract class BaseCache implements Observer
{
	protected Observable mNotifier = new Observable();

    public void notifyObservers(Command command, Object data)
    {
    	DataEvent event = new DataEvent(command, data);
    	mNotifier.notifyObservers(event);
    }
    
    public void notifyObservers(Command command)
    {
    	DataEvent event = new DataEvent(command);
    	mNotifier.notifyObservers(event);
    }
    
    public void notifyObservers(DataEvent event)
    {
    	mNotifier.notifyObservers(event);
    }
	
	public void addObserver(Observer o)
	{
		mNotifier.addObserver(o);
    }
	
	@Override
	public void update(Observable observable, DataEvent event) 
	{
		//Default pass command and data to all view
		notifyObservers(event);
	}
	
	/**
	 * Subclasses drop their cached data here; MusicCache calls it when it receives
	 * CLEAR_MUSIC_CACHE.
	 */
	public abstract void clear();

}
