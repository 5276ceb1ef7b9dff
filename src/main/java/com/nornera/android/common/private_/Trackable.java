package com.nornera.android.common.private_;

/**
 * An event producer that feeds the event bus once started.
 */
public interface Trackable
{

	/**
	 * Subscribes the producer's stream to the event bus.
	 */
	void startTracking();
}
