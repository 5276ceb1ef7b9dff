package com.nornera.android.common.private_;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An event ready to be posted on the event bus: its category, its data, the event context and the
 * time it happened. Immutable.
 */
public class FormattedEvent
{

	private final String category;

	private final Map<String, Serializable> data;

	private final EventContext eventContext;

	private final long timestamp;

	FormattedEvent(String category, Map<String, Serializable> data, EventContext eventContext, long timestamp)
	{
		this.category = category;
		this.data = Collections.unmodifiableMap( new HashMap<>( data ) );
		this.eventContext = eventContext;
		this.timestamp = timestamp;
	}
}
