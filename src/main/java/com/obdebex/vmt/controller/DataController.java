/*
 * Base for controllers that reach the database through DataHandler and broadcast DataEvents to
 * observers registered on their own Observable. As an Observer it relays each event it receives
 * unchanged, so a controller subscribed to a cache passes that cache's events on to its own
 * observers.
 */
package com.obdebex.vmt.controller;

import android.content.Context;

import com.obdebex.vmt.common.Command;
import com.obdebex.vmt.common.DataEvent;
import com.obdebex.vmt.db.DataHandler;
import com.obdebex.vmt.util.Observable;
import com.obdebex.vmt.util.Observer;

abstract class DataController implements Observer
{
	protected Observable mNotifier = new Observable();
	protected Context	 mContext;
	protected DataHandler mDataHandler;
	
	public DataController(Context context)
	{
		mContext = context;
		mDataHandler = DataHandler.getInstance(context);
	}
	
	/**
	 * Hands out the notifier itself, so callers can register or remove observers on it directly.
	 */
	public Observable getNotifier()
	{
		return mNotifier;
	}
	
	public void notifyObservers(Command command, Object data)
    {
    	DataEvent event = new DataEvent(command, data);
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
	
	public void deleteObserver(Observer o)
	{
		mNotifier.deleteObserver(o);
	}
	
	@Override
	public void update(Observable observable, DataEvent event)
	{
		//Default pass command and data to all view
		notifyObservers(event);
	}
}
