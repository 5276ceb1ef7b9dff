package com.nornera.android.common.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the events that are formatted for the event bus. A subclass gives the category and the
 * data; the builder gives the event context and the timestamp.
 */
public abstract class BaseEvent
{

	private final EventContext eventContext;

	private final long timestamp;

	protected BaseEvent(Builder<?> builder)
	{
		eventContext = builder.eventContext;
		timestamp = builder.timestamp;
	}

	/**
	 * The category, i.e. the type name, of the event.
	 */
	protected abstract String getCategory();

	/**
	 * The payload of the event.
	 */
	protected abstract Map<String, Serializable> getData();

	/**
	 * Adds the session id to the data. Does nothing by default.
	 */
	protected void addSessionId(Map<String, Serializable> params)
	{
	}

	/**
	 * Builds the formatted event from the category, the data with the session id added, the event
	 * context and the timestamp. A null payload counts as empty.
	 */
	public FormattedEvent toFormattedEvent()
	{
		Map<String, Serializable> data = getData();
		if( data == null )
		{
			data = new HashMap<>();
		}
		addSessionId( data );
		return new FormattedEvent( getCategory(), data, eventContext, timestamp );
	}

	/**
	 * Generic builder; self() lets every setter return the subclass builder for chaining.
	 */
	public static abstract class Builder<T>
	{

		private EventContext eventContext;

		private long timestamp;

		public abstract T self();

		public T setEventContext(EventContext eventContext)
		{
			this.eventContext = eventContext;
			return self();
		}

		public T setTimestamp(long timestamp)
		{
			this.timestamp = timestamp;
			return self();
		}
	}
}
