package com.nornera.android.common.private_;

/**
 * Turns stream events into formatted events.
 */
public interface Formatter
{

	/**
	 * @return the formatted form of the event, or null for a type this formatter does not handle
	 */
	FormattedEvent format(StreamEvent event);
}
