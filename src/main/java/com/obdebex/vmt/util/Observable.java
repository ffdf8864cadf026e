package com.obdebex.vmt.util;

import com.obdebex.vmt.common.DataEvent;

import java.util.ArrayList;

/**
 * Keeps observers in insertion order with no nulls or duplicates; every change and each
 * notification locks the list.
 */
public class Observable {

	protected ArrayList<Observer> _observables = new ArrayList<Observer>();

	/**
	 * Attach an observer for notification
	 * 
	 * @param observer
	 */
	public void addObserver(Observer observer) {
		synchronized (this._observables) {
			if (observer != null && !_observables.contains(observer)) {
				_observables.add(observer);
			}
		}
	}

	public int countObservers() {
		return _observables.size();
	}

	/**
	 * Detach a given observer
	 * 
	 * @param observer
	 */
	public void deleteObserver(Observer observer) {
		synchronized (this._observables) {
			this._observables.remove(observer);
		}
	}

	/**
	 * Detach all observers
	 */
	public void deleteObservers() {
		synchronized (this._observables) {
			this._observables.clear();
		}
	}

	/**
	 * Notifies all attached observers of the given event
	 * 
	 * @param dataEvent
	 */
	public void notifyObservers(DataEvent dataEvent) {
		// update must not add or remove observers. The lock is reentrant, so the list would change
		// mid-loop and throw ConcurrentModificationException.
		synchronized (this._observables) {
			for (Observer observer : _observables) {
				observer.update(this, dataEvent);
			}
		}

	}

}
