package com.nornera.android.common.private_;

/**
 * Receives the events of one subscription.
 */
public interface EventListener<T>
{

	/**
	 * Called once per delivered event, on the event bus's worker thread.
	 */
	void onEvent(T event);
}
